// Stand-in for the IntelliJ Platform class SpellcheckingStrategy: which elements a language spell-checks and how.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class SpellcheckingStrategy {
  public static final Tokenizer<PsiElement> EMPTY_TOKENIZER = new Tokenizer<>() {
  };

  @NotNull
  public Tokenizer getTokenizer(PsiElement element) {
    return EMPTY_TOKENIZER;
  }

  public boolean isMyContext(@NotNull PsiElement element) {
    return true;
  }
}
