// Stand-in for the IntelliJ Platform class PsiFileBase: the base of a language's file PSI, parsed with the language's registered parser definition.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;

import org.jetbrains.annotations.NotNull;

public abstract class PsiFileBase extends PsiFileImpl {
  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider, LanguageParserDefinitions.forLanguage(language));
  }

  @NotNull
  @Override
  public abstract FileType getFileType();
}
