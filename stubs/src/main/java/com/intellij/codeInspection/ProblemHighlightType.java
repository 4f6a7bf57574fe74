// Stand-in for the IntelliJ Platform class ProblemHighlightType: how a problem is shown.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  LIKE_UNUSED_SYMBOL
}
