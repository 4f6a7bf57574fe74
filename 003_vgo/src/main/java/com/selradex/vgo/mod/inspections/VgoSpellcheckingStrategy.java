/*
 * Turns off spellchecking in go.sum files. isMyContext claims only plain-text elements whose
 * containing file is named exactly go.sum, and getTokenizer then returns the empty tokenizer, so
 * none of their words are checked.
 */
package com.selradex.vgo.mod.inspections;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPlainText;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import org.jetbrains.annotations.NotNull;

public class VgoSpellcheckingStrategy extends SpellcheckingStrategy {

  @NotNull
  @Override
  public Tokenizer getTokenizer(PsiElement element) {
    // Do not check for spelling in go.sum files at all
    return EMPTY_TOKENIZER;
  }

  @Override
  public boolean isMyContext(@NotNull PsiElement element) {
    if (!(element instanceof PsiPlainText)) return false;
    PsiFile file = element.getContainingFile();
    // An element with no containing file gets a null name, which equals treats as a non-match.
    String fileName = file == null ? null : file.getName();
    return "go.sum".equals(fileName);
  }
}
