// Stand-in for the IntelliJ Platform class ASTDelegatePsiElement: a PSI element whose structure and text come from its tree node.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ASTDelegatePsiElement extends UserDataHolderBase implements PsiElement {
  @Override
  public abstract ASTNode getNode();

  @Nullable
  private static PsiElement psi(@Nullable ASTNode node) {
    return node == null ? null : node.getPsi();
  }

  @NotNull
  @Override
  public Project getProject() {
    return getContainingFile().getProject();
  }

  @Override
  public PsiElement getParent() {
    return psi(getNode().getTreeParent());
  }

  /**
   * Lists every child node as PSI, leaves and white space included, whereas the platform's
   * ASTDelegatePsiElement returns only the children whose nodes are composite elements.
   */
  @Override
  public PsiElement @NotNull [] getChildren() {
    List<PsiElement> children = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      children.add(child.getPsi());
    }
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public PsiElement getLastChild() {
    return psi(getNode().getLastChildNode());
  }

  @Override
  public PsiFile getContainingFile() {
    return (PsiFile)((TreeElement)getNode()).getRoot().getPsi();
  }

  @Override
  public int getStartOffsetInParent() {
    ASTNode parent = getNode().getTreeParent();
    return parent == null ? 0 : getNode().getStartOffset() - parent.getStartOffset();
  }

  @Override
  public int getTextLength() {
    return getNode().getTextLength();
  }

  @Override
  public String getText() {
    return getNode().getText();
  }

  @Override
  public boolean isValid() {
    PsiFile file = getContainingFile();
    return file != null && file.isValid() && file.getNode() == ((TreeElement)getNode()).getRoot();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getNode().getElementType() + ")";
  }
}
