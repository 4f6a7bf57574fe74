// Stand-in for the IntelliJ Platform class ValidationResult: the outcome of a wizard check; only OK is used.
package com.intellij.facet.ui;

public final class ValidationResult {
  public static final ValidationResult OK = new ValidationResult();

  private ValidationResult() {
  }
}
