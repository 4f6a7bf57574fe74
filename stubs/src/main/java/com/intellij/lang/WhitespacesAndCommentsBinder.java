// Stand-in for the IntelliJ Platform class WhitespacesAndCommentsBinder: decides which white space and comments at an edge belong to an element.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface WhitespacesAndCommentsBinder {
  /**
   * @param tokens the white space and comment tokens at the edge, in text order
   * @return the index in {@code tokens} where the element's edge lies
   */
  int getEdgePosition(@NotNull List<? extends IElementType> tokens, boolean atStreamEdge);
}
