// Stand-in for the IntelliJ Platform class Document: the editable text of a file; changes are told to the PSI.
package com.intellij.openapi.editor;

import com.intellij.psi.PsiManager;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

public class Document {
  private static final AtomicLong ourStamps = new AtomicLong();
  private String myText;
  private volatile long myModificationStamp = ourStamps.incrementAndGet();
  private volatile boolean myModified;

  public Document(@NotNull CharSequence text) {
    myText = text.toString();
  }

  @NotNull
  public synchronized String getText() {
    return myText;
  }

  public long getModificationStamp() {
    return myModificationStamp;
  }

  public void setText(@NotNull CharSequence text) {
    change(text.toString(), true);
  }

  /**
   * Host side: sets the text; {@code modified} tells whether it now differs from the file on disk.
   */
  public void change(@NotNull String text, boolean modified) {
    synchronized (this) {
      myText = text;
      myModificationStamp = ourStamps.incrementAndGet();
      myModified = modified;
    }
    PsiManager.documentChanged(this);
  }

  public boolean isModified() {
    return myModified;
  }

  public void setModified(boolean modified) {
    myModified = modified;
  }
}
