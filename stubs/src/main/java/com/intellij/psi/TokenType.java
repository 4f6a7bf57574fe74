// Stand-in for the IntelliJ Platform class TokenType: element types every language shares.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public interface TokenType {
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE", Language.TEXT);
  IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER", Language.TEXT);
  IElementType ERROR_ELEMENT = new IElementType("ERROR_ELEMENT", Language.TEXT);
}
