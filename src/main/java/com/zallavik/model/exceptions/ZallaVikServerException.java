package com.zallavik.model.exceptions;

import com.zallavik.model.ErrorResponse;

import lombok.experimental.StandardException;

/**
 * The licence server refused a request, or its answer could not be read.
 */
@StandardException
public class ZallaVikServerException extends ZallaVikException {

  public ZallaVikServerException(ErrorResponse decoded) {
    super(decoded.getCode() + ": " + decoded.getMessage());
  }
}
