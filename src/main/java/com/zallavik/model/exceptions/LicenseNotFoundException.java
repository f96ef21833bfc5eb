/*
 * Exception type named for a missing license, passing the decoded ErrorResponse upward.
 */
package com.zallavik.model.exceptions;

import com.zallavik.model.ErrorResponse;

public class LicenseNotFoundException extends ZallaVikServerException {

  public LicenseNotFoundException(ErrorResponse decoded) {
    super(decoded);
  }
}
