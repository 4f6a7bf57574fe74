// Stand-in for the IntelliJ Platform class FileReferenceSet: the references of a slash-separated path, one per segment.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileReferenceSet {
  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  /**
   * The case flag is stored but never read in this stub, unlike the IntelliJ Platform, where it
   * decides whether segment names match case-sensitively.
   */
  private final boolean myCaseSensitive;
  private FileReference[] myReferences;

  /**
   * @param provider the reference provider in the host; unused by the stand-in
   */
  public FileReferenceSet(@NotNull String str, @NotNull PsiElement element, int startInElement, @Nullable Object provider,
                          boolean caseSensitive) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
  }

  @NotNull
  public String getPathString() {
    return myPathString;
  }

  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  @NotNull
  public FileReference createFileReference(@NotNull TextRange range, int index, @NotNull String text) {
    return new FileReference(this, range, index, text);
  }

  public synchronized FileReference @NotNull [] getAllReferences() {
    if (myReferences == null) {
      List<FileReference> references = new ArrayList<>();
      int start = 0;
      while (start <= myPathString.length() && !myPathString.isEmpty()) {
        int end = myPathString.indexOf('/', start);
        if (end < 0) end = myPathString.length();
        TextRange range = new TextRange(myStartInElement + start, myStartInElement + end);
        references.add(createFileReference(range, references.size(), myPathString.substring(start, end)));
        start = end + 1;
      }
      myReferences = references.toArray(new FileReference[0]);
    }
    return myReferences;
  }
}
