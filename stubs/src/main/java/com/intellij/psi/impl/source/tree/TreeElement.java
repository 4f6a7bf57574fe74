// Stand-in for the IntelliJ Platform class TreeElement: a leaf (token) or composite node of a file's syntax tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeElement implements ASTNode {
  private final IElementType myType;
  private final CharSequence myFileText;
  private final int myStart;
  private int myEnd;
  @Nullable private final List<TreeElement> myChildren;
  @Nullable private TreeElement myParent;
  private int myIndexInParent;
  @Nullable private String myErrorDescription;
  @Nullable private PsiFile myFile;
  @Nullable private ParserDefinition myParserDefinition;
  private PsiElement myPsi;

  /**
   * One class serves for both leaves and composite nodes here, chosen by the composite flag,
   * unlike the IntelliJ Platform, where TreeElement is abstract with LeafElement and
   * CompositeElement subclasses.
   */
  public TreeElement(@NotNull IElementType type, @NotNull CharSequence fileText, int start, int end, boolean composite) {
    myType = type;
    myFileText = fileText;
    myStart = start;
    myEnd = end;
    myChildren = composite ? new ArrayList<>() : null;
  }

  public void addChild(@NotNull TreeElement child) {
    child.myParent = this;
    child.myIndexInParent = myChildren.size();
    myChildren.add(child);
  }

  public void setEnd(int end) {
    myEnd = end;
  }

  public void setErrorDescription(@Nullable String errorDescription) {
    myErrorDescription = errorDescription;
  }

  @Nullable
  public String getErrorDescription() {
    return myErrorDescription;
  }

  /**
   * Host side: makes this node the root of the tree of {@code file}.
   */
  public void setFile(@NotNull PsiFile file, @Nullable ParserDefinition parserDefinition) {
    myFile = file;
    myParserDefinition = parserDefinition;
  }

  @NotNull
  public TreeElement getRoot() {
    TreeElement node = this;
    while (node.myParent != null) node = node.myParent;
    return node;
  }

  @NotNull
  @Override
  public IElementType getElementType() {
    return myType;
  }

  @NotNull
  @Override
  public String getText() {
    return myFileText.subSequence(myStart, myEnd).toString();
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    return new TextRange(myStart, myEnd);
  }

  @Override
  public int getStartOffset() {
    return myStart;
  }

  @Override
  public int getTextLength() {
    return myEnd - myStart;
  }

  @Nullable
  @Override
  public TreeElement getTreeParent() {
    return myParent;
  }

  @Nullable
  @Override
  public TreeElement getFirstChildNode() {
    return myChildren == null || myChildren.isEmpty() ? null : myChildren.get(0);
  }

  @Nullable
  @Override
  public TreeElement getLastChildNode() {
    return myChildren == null || myChildren.isEmpty() ? null : myChildren.get(myChildren.size() - 1);
  }

  @Nullable
  @Override
  public TreeElement getTreeNext() {
    return myParent == null || myIndexInParent + 1 >= myParent.myChildren.size() ? null : myParent.myChildren.get(myIndexInParent + 1);
  }

  @Nullable
  @Override
  public ASTNode findChildByType(@NotNull IElementType type) {
    if (myChildren != null) {
      for (TreeElement child : myChildren) {
        if (child.myType == type) return child;
      }
    }
    return null;
  }

  @Override
  public synchronized PsiElement getPsi() {
    if (myPsi == null) {
      TreeElement root = getRoot();
      myPsi = this == root ? root.myFile : root.createPsi(this);
    }
    return myPsi;
  }

  @NotNull
  private PsiElement createPsi(@NotNull TreeElement node) {
    if (node.myType == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl(node);
    if (node.myChildren != null) return myParserDefinition.createElement(node);
    if (node.myType == PsiPlainTextFileImpl.PLAIN_TEXT) return new PsiPlainTextImpl(node);
    if (myParserDefinition != null && myParserDefinition.getCommentTokens().contains(node.myType)) return new PsiCommentImpl(node);
    if (node.myType == TokenType.WHITE_SPACE
        || myParserDefinition != null && myParserDefinition.getWhitespaceTokens().contains(node.myType)) {
      return new PsiWhiteSpaceImpl(node);
    }
    return new LeafPsiElement(node);
  }

  @Override
  public String toString() {
    return myType + getTextRange().toString();
  }
}
