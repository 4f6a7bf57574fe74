// Stand-in for the IntelliJ Platform class LeafPsiElement: the PSI of a token.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class LeafPsiElement extends ASTDelegatePsiElement {
  private final ASTNode myNode;

  public LeafPsiElement(@NotNull ASTNode node) {
    myNode = node;
  }

  @NotNull
  @Override
  public ASTNode getNode() {
    return myNode;
  }
}
