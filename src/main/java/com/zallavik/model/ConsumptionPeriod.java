/*
 * Named consumption periods, from one day up to one year.
 */
package com.zallavik.model;

public enum ConsumptionPeriod {
    DAILY,
    WEEKLY,
    MONTHLY,
    ANNUALLY
}
