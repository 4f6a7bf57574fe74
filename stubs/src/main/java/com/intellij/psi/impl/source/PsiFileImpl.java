// Stand-in for the IntelliJ Platform class PsiFileImpl: a file's PSI whose tree is parsed from the current text and rebuilt when the text changes.
package com.intellij.psi.impl.source;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiFileImpl extends ASTDelegatePsiElement implements PsiFile {
  private final FileViewProvider myViewProvider;
  @Nullable private final ParserDefinition myParserDefinition;
  private TreeElement myTree;
  private long myTreeStamp = -1;
  private long myModificationCount;

  protected PsiFileImpl(@NotNull FileViewProvider viewProvider, @Nullable ParserDefinition parserDefinition) {
    myViewProvider = viewProvider;
    myParserDefinition = parserDefinition;
  }

  private synchronized void checkUpToDate() {
    long stamp = myViewProvider.getContentStamp();
    if (stamp != myTreeStamp) {
      myTreeStamp = stamp;
      myTree = null;
      myModificationCount++;
    }
  }

  @NotNull
  @Override
  public synchronized ASTNode getNode() {
    // The tree is rebuilt from the document's live text on the next call after any edit; in
    // IntelliJ a file's PSI follows its document only once the document is committed.
    checkUpToDate();
    if (myTree == null) {
      CharSequence text = myViewProvider.getContents();
      myTree = myParserDefinition != null ? parse(myParserDefinition, text) : PsiPlainTextFileImpl.plainTextTree(text);
      myTree.setFile(this, myParserDefinition);
    }
    return myTree;
  }

  @NotNull
  private TreeElement parse(@NotNull ParserDefinition parserDefinition, @NotNull CharSequence text) {
    Project project = getProject();
    PsiBuilderImpl builder = new PsiBuilderImpl(parserDefinition, parserDefinition.createLexer(project), text);
    return (TreeElement)parserDefinition.createParser(project).parse(parserDefinition.getFileNodeType(), builder);
  }

  /**
   * Returns how many content stamp changes this object has seen, 1 after the first check since the
   * stored stamp starts at -1, not the document or file stamp IntelliJ gives.
   */
  @Override
  public long getModificationStamp() {
    checkUpToDate();
    return myModificationCount;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myViewProvider.getManager().getProject();
  }

  @NotNull
  @Override
  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @NotNull
  @Override
  public String getName() {
    return getVirtualFile().getName();
  }

  @Nullable
  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile().getParent();
    return parent == null ? null : myViewProvider.getManager().findDirectory(parent);
  }

  @Override
  public PsiElement getParent() {
    return getContainingDirectory();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public int getStartOffsetInParent() {
    return 0;
  }

  @Override
  public boolean isValid() {
    return getVirtualFile().isValid();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
