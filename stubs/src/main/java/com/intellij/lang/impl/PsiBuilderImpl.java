// Stand-in for the IntelliJ Platform class PsiBuilderImpl: lexes the whole text, records the parser's markers and builds the tree from them.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
  private final CharSequence myText;
  private final ParserDefinition myParserDefinition;
  private final IElementType[] myTypes;
  /**
   * Start offset of each lexeme, and the text length after the last one.
   */
  private final int[] myStarts;
  private final int myCount;
  private int myCurrent;
  private int myErrorCount;
  /**
   * Start markers and done events in the order the parser made them.
   */
  private final List<Object> myProduction = new ArrayList<>();

  public PsiBuilderImpl(@NotNull ParserDefinition parserDefinition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    myText = text;
    myParserDefinition = parserDefinition;
    List<IElementType> types = new ArrayList<>();
    List<Integer> starts = new ArrayList<>();
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) {
      types.add(lexer.getTokenType());
      starts.add(lexer.getTokenStart());
      lexer.advance();
    }
    myCount = types.size();
    myTypes = types.toArray(new IElementType[0]);
    myStarts = new int[myCount + 1];
    for (int i = 0; i < myCount; i++) {
      myStarts[i] = starts.get(i);
    }
    myStarts[myCount] = text.length();
    skipWhitespaceAndComments();
  }

  private boolean isWhitespaceOrComment(int index) {
    IElementType type = myTypes[index];
    return myParserDefinition.getWhitespaceTokens().contains(type) || myParserDefinition.getCommentTokens().contains(type);
  }

  private void skipWhitespaceAndComments() {
    while (myCurrent < myCount && isWhitespaceOrComment(myCurrent)) myCurrent++;
  }

  @NotNull
  @Override
  public Marker mark() {
    StartMarker marker = new StartMarker(myCurrent, myErrorCount);
    myProduction.add(marker);
    return marker;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    return myCurrent < myCount ? myTypes[myCurrent] : null;
  }

  @Nullable
  @Override
  public String getTokenText() {
    return myCurrent < myCount ? myText.subSequence(myStarts[myCurrent], myStarts[myCurrent + 1]).toString() : null;
  }

  @Override
  public void advanceLexer() {
    if (myCurrent < myCount) myCurrent++;
    skipWhitespaceAndComments();
  }

  @Override
  public boolean eof() {
    return myCurrent >= myCount;
  }

  @Override
  public int getCurrentOffset() {
    return myStarts[myCurrent];
  }

  @Override
  public int rawTokenIndex() {
    return myCurrent;
  }

  /**
   * Host side: the number of error elements made so far and not rolled back.
   */
  public int getErrorCount() {
    return myErrorCount;
  }

  @NotNull
  @Override
  public ASTNode getTreeBuilt() {
    Deque<TreeElement> stack = new ArrayDeque<>();
    TreeElement root = null;
    int cursor = 0;
    for (Object item : myProduction) {
      if (item instanceof StartMarker) {
        StartMarker marker = (StartMarker)item;
        boolean isRoot = stack.isEmpty();
        int start = isRoot ? 0 : Math.max(cursor, leftEdge(marker, cursor));
        if (!isRoot) cursor = addLeaves(stack.peek(), cursor, start);
        TreeElement node = new TreeElement(marker.myType, myText, myStarts[start], myStarts[start], true);
        if (marker.myType == TokenType.ERROR_ELEMENT) node.setErrorDescription(marker.myErrorMessage);
        if (isRoot) {
          root = node;
        }
        else {
          stack.peek().addChild(node);
        }
        stack.push(node);
      }
      else {
        StartMarker marker = ((DoneMarker)item).myStart;
        // The root always reaches the last token, wherever its done was called, whereas the
        // platform builder reports tokens left outside the root as an error.
        int end = stack.size() == 1 ? myCount : rightEdge(marker, Math.max(cursor, marker.myStart));
        cursor = addLeaves(stack.peek(), cursor, Math.max(cursor, end));
        stack.pop().setEnd(myStarts[cursor]);
      }
    }
    if (root == null) throw new IllegalStateException("The parser made no root marker");
    return root;
  }

  private int addLeaves(@NotNull TreeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      parent.addChild(new TreeElement(myTypes[i], myText, myStarts[i], myStarts[i + 1], false));
    }
    return Math.max(from, to);
  }

  private int leftEdge(@NotNull StartMarker marker, int cursor) {
    int runStart = marker.myStart;
    while (runStart > cursor && isWhitespaceOrComment(runStart - 1)) runStart--;
    if (marker.myLeftBinder == null || runStart == marker.myStart) return marker.myStart;
    List<IElementType> tokens = Arrays.asList(myTypes).subList(runStart, marker.myStart);
    return runStart + marker.myLeftBinder.getEdgePosition(tokens, runStart == 0);
  }

  private int rightEdge(@NotNull StartMarker marker, int lowest) {
    int doneAt = marker.myDone.myPosition;
    int end = doneAt;
    while (end > lowest && isWhitespaceOrComment(end - 1)) end--;
    if (marker.myRightBinder == null || end == doneAt) return end;
    List<IElementType> tokens = Arrays.asList(myTypes).subList(end, doneAt);
    return end + marker.myRightBinder.getEdgePosition(tokens, doneAt == myCount);
  }

  private final class StartMarker implements Marker {
    private final int myStart;
    private final int myErrorCountAtStart;
    private IElementType myType;
    private String myErrorMessage;
    private DoneMarker myDone;
    private WhitespacesAndCommentsBinder myLeftBinder;
    private WhitespacesAndCommentsBinder myRightBinder;

    private StartMarker(int start, int errorCountAtStart) {
      myStart = start;
      myErrorCountAtStart = errorCountAtStart;
    }

    @NotNull
    @Override
    public Marker precede() {
      StartMarker marker = new StartMarker(myStart, myErrorCountAtStart);
      myProduction.add(indexOf(this), marker);
      return marker;
    }

    @Override
    public void done(@NotNull IElementType type) {
      if (myDone != null) throw new IllegalStateException("Marker already done");
      myType = type;
      myDone = new DoneMarker(this, myCurrent);
      myProduction.add(myDone);
    }

    @Override
    public void drop() {
      myProduction.remove(indexOf(this));
    }

    @Override
    public void rollbackTo() {
      int index = indexOf(this);
      myProduction.subList(index, myProduction.size()).clear();
      myCurrent = myStart;
      myErrorCount = myErrorCountAtStart;
    }

    @Override
    public void error(@NotNull String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
      myErrorCount++;
    }

    @Override
    public void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right) {
      myLeftBinder = left;
      myRightBinder = right;
    }
  }

  private int indexOf(@NotNull StartMarker marker) {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      if (myProduction.get(i) == marker) return i;
    }
    throw new IllegalStateException("Marker is not in the production");
  }

  private static final class DoneMarker {
    private final StartMarker myStart;
    private final int myPosition;

    private DoneMarker(@NotNull StartMarker start, int position) {
      myStart = start;
      myPosition = position;
    }
  }
}
