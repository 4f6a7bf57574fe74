// Stand-in for the IntelliJ Platform class WhitespacesBinders: ready-made edge binders.
package com.intellij.lang;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public final class WhitespacesBinders {
  private WhitespacesBinders() {
  }

  /**
   * A right-edge binder that takes the white space and comments up to the last comment after the element.
   */
  @NotNull
  public static WhitespacesAndCommentsBinder trailingCommentsBinder(@NotNull TokenSet commentTypes) {
    return (tokens, atStreamEdge) -> {
      for (int i = tokens.size() - 1; i >= 0; i--) {
        if (commentTypes.contains(tokens.get(i))) return i + 1;
      }
      return 0;
    };
  }
}
