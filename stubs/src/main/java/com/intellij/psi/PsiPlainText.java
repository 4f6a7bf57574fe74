// Stand-in for the IntelliJ Platform class PsiPlainText: a plain text leaf of a file no parser claims.
package com.intellij.psi;

public interface PsiPlainText extends PsiElement {
}
