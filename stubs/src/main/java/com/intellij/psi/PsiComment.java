// Stand-in for the IntelliJ Platform class PsiComment: a comment token.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
