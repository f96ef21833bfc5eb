/*
 * Immutable activation result pairing a generated code with the inherited hardware id and license
 * key; equality also compares the inherited fields.
 */
package com.zallavik.internal.services.air;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.experimental.SuperBuilder;

@EqualsAndHashCode(callSuper = true)
@Getter
@ToString
@SuperBuilder
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public final class AirGappedActivation extends AbstractAirGapped {
	String activationCode;
}
