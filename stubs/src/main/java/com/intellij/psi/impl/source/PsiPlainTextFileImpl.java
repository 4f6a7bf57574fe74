// Stand-in for the IntelliJ Platform class PsiPlainTextFileImpl: the PSI of a file no parser claims: one plain text leaf.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public class PsiPlainTextFileImpl extends PsiFileImpl {
  public static final IFileElementType PLAIN_TEXT_FILE = new IFileElementType(Language.TEXT);
  public static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", Language.TEXT);

  public PsiPlainTextFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, null);
  }

  @NotNull
  static TreeElement plainTextTree(@NotNull CharSequence text) {
    TreeElement root = new TreeElement(PLAIN_TEXT_FILE, text, 0, text.length(), true);
    root.addChild(new TreeElement(PLAIN_TEXT, text, 0, text.length(), false));
    return root;
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return getVirtualFile().getFileType();
  }
}
