// Stand-in for the IntelliJ Platform class FileReference: one segment of a path; by default it resolves to the file or directory of the path up to it, from the containing file's directory.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public class FileReference implements PsiPolyVariantReference {
  private final FileReferenceSet myFileReferenceSet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(@NotNull FileReferenceSet fileReferenceSet, @NotNull TextRange range, int index, @NotNull String text) {
    myFileReferenceSet = fileReferenceSet;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  @NotNull
  public FileReferenceSet getFileReferenceSet() {
    return myFileReferenceSet;
  }

  public int getIndex() {
    return myIndex;
  }

  @NotNull
  public String getText() {
    return myText;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myFileReferenceSet.getElement();
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    return myRange;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    return myText;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiFile file = getElement().getContainingFile();
    PsiDirectory directory = file == null ? null : file.getContainingDirectory();
    if (directory == null) return ResolveResult.EMPTY_ARRAY;
    StringBuilder path = new StringBuilder();
    for (FileReference reference : myFileReferenceSet.getAllReferences()) {
      if (reference.getIndex() > myIndex) break;
      path.append(reference.getText()).append('/');
    }
    VirtualFile target = directory.getVirtualFile().findFileByRelativePath(path.toString());
    if (target == null) return ResolveResult.EMPTY_ARRAY;
    PsiManager manager = PsiManager.getInstance(directory.getProject());
    PsiElement element = target.isDirectory() ? manager.findDirectory(target) : manager.findFile(target);
    return element == null ? ResolveResult.EMPTY_ARRAY : PsiElementResolveResult.createResults(element);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Renaming always throws here, unlike the IntelliJ Platform, where a file reference rewrites
    // its own segment of the path text.
    throw new IncorrectOperationException("Renaming file references is not supported");
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding always throws here, unlike the IntelliJ Platform, which rewrites the path so it
    // points at the given file or directory.
    throw new IncorrectOperationException("Binding file references is not supported");
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myIndex + ": " + myText + ")";
  }
}
