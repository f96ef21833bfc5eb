/*
 * Exception type named for an inactive license, passing the decoded ErrorResponse upward.
 */
package com.zallavik.model.exceptions;

import com.zallavik.model.ErrorResponse;

public class LicenseNotActiveException extends ZallaVikServerException {

  public LicenseNotActiveException(ErrorResponse decoded) {
    super(decoded);
  }
}
