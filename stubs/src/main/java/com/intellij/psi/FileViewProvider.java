// Stand-in for the IntelliJ Platform class FileViewProvider: the text of a file as the PSI sees it (its Document if loaded, else the disk).
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public class FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public FileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @NotNull
  public PsiManager getManager() {
    return myManager;
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @NotNull
  public CharSequence getContents() {
    Document document = FileDocumentManager.getInstance().getCachedDocument(myFile);
    if (document != null) return document.getText();
    try {
      return new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  /**
   * Host side: changes whenever {@link #getContents()} may give another text.
   */
  public long getContentStamp() {
    Document document = FileDocumentManager.getInstance().getCachedDocument(myFile);
    return document != null ? document.getModificationStamp() : myFile.getModificationStamp();
  }
}
