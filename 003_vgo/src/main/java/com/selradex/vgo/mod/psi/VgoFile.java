/*
 * PSI root for Vgo files: the view provider is bound to VgoLanguage, and the file reports
 * VgoFileType's single instance as its type.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.VgoFileType;
import com.selradex.vgo.mod.VgoLanguage;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;

import org.jetbrains.annotations.NotNull;

public class VgoFile extends PsiFileBase {

  public VgoFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, VgoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return VgoFileType.INSTANCE;
  }
}
