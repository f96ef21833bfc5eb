/*
 * Immutable base that holds the hardware id and license key shared by the activation and
 * deactivation results, built through Lombok's inherited builder.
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
@EqualsAndHashCode
@ToString
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
abstract class AbstractAirGapped {

    String hardwareId;

    String licenseKey;
}
