/*
 * Immutable deactivation result holding a code plus the inherited hardware id and license key;
 * equality and hashing also cover the superclass fields.
 */
package com.zallavik.internal.services.air;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public final class AirGappedDeactivation extends AbstractAirGapped {
	String deactivationCode;
}
