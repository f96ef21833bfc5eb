/*
 * Exception type named for a license not enabled, passing the decoded ErrorResponse upward.
 */
package com.zallavik.model.exceptions;

import com.zallavik.model.ErrorResponse;

public class LicenseNotEnabledException extends ZallaVikServerException {

  public LicenseNotEnabledException(ErrorResponse decoded) {
    super(decoded);
  }
}
