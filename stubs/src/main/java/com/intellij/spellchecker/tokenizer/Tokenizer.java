// Stand-in for the IntelliJ Platform class Tokenizer: splits an element's text into words to spell-check.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiElement;

public abstract class Tokenizer<T extends PsiElement> {
}
