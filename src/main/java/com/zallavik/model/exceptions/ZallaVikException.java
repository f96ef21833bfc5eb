/*
 * Unchecked base exception; Lombok's StandardException adds the usual message and cause
 * constructors.
 */
package com.zallavik.model.exceptions;

import lombok.experimental.StandardException;

@StandardException
public class ZallaVikException extends RuntimeException {
}
