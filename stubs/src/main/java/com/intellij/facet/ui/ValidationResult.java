// Stand-in for the IntelliJ Platform class ValidationResult: the outcome of a wizard check, OK or an error message.
package com.intellij.facet.ui;

import org.jetbrains.annotations.Nullable;

public final class ValidationResult {
  public static final ValidationResult OK = new ValidationResult(null);

  @Nullable private final String myErrorMessage;

  public ValidationResult(@Nullable String errorMessage) {
    myErrorMessage = errorMessage;
  }

  @Nullable
  public String getErrorMessage() {
    return myErrorMessage;
  }

  public boolean isOk() {
    return myErrorMessage == null;
  }
}
