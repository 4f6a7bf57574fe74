/*
 * Node type for composite tree elements, each tied to the Vgo language and tagged with a debug
 * name.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.VgoLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class VgoElementType extends IElementType {
  public VgoElementType(@NotNull @NonNls String debugName) {
    super(debugName, VgoLanguage.INSTANCE);
  }
}
