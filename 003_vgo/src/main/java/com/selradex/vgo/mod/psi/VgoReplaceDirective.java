/*
 * PSI element for a replace directive, with no typed accessors.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;

public interface VgoReplaceDirective extends PsiElement {
}
