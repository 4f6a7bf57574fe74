/*
 * Token type for the Vgo lexer; each instance belongs to the Vgo language and carries a debug
 * name.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.VgoLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class VgoTokenType extends IElementType {
  public VgoTokenType(@NotNull @NonNls String debugName) {
    super(debugName, VgoLanguage.INSTANCE);
  }
}
