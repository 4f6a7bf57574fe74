// Stand-in for the IntelliJ Platform class IElementType: the type of a token or tree node, compared by identity.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;

public class IElementType {
  private final String myDebugName;
  private final Language myLanguage;

  public IElementType(@NotNull String debugName, @NotNull Language language) {
    myDebugName = debugName;
    myLanguage = language;
  }

  @NotNull
  public Language getLanguage() {
    return myLanguage;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
