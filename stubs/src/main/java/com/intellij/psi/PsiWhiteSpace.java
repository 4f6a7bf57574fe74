// Stand-in for the IntelliJ Platform class PsiWhiteSpace: a white space token.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
