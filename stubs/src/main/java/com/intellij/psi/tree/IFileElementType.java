// Stand-in for the IntelliJ Platform class IFileElementType: the type of the root node of a file.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;

public class IFileElementType extends IElementType {
  public IFileElementType(@NotNull Language language) {
    super("FILE", language);
  }
}
