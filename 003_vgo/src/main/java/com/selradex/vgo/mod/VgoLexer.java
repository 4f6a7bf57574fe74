/*
 * Splits go.mod text into tokens one at a time: start fixes the range and state and lexes the
 * first token, then each advance lexes the next token from where the last one ended. Three states
 * track the position within a line. getState reports the state in force before the current token,
 * so lexing can restart from that point.
 */
package com.selradex.vgo.mod;

import com.selradex.vgo.mod.psi.VgoTypes;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lexer of go.mod files. A directive keyword is recognized only as the first token of a line, and
 * the word after "go" is a Go version. A quoted module path is one IDENTIFIER token, quotes
 * included.
 */
public class VgoLexer extends LexerBase {
  /**
   * LINE_START holds at the start and after a line break, IN_LINE after most tokens, and AFTER_GO
   * right after a go keyword; whitespace and comments keep the state they found.
   */
  private static final int LINE_START = 0;
  private static final int IN_LINE = 1;
  private static final int AFTER_GO = 2;

  /**
   * Matches versions such as v1.2.3, v1.2.3-pre.1 and v2.0.0+incompatible, and also a bare v1.
   */
  private static final Pattern MODULE_VERSION = Pattern.compile("v\\d+(\\.\\d+)*(-[0-9A-Za-z.\\-]+)?(\\+[0-9A-Za-z.\\-]+)?");
  /**
   * Matches values such as 1.21 and 1.21rc2.
   */
  private static final Pattern GO_VERSION = Pattern.compile("\\d+(\\.\\d+)*([a-z]+\\d*)?");

  private CharSequence myBuffer = "";
  private int myBufferEnd;
  private int myTokenStart;
  private int myTokenEnd;
  /**
   * myTokenState belongs to the current token, while myState is the state for the token after it.
   */
  private int myTokenState;
  private int myState;
  @Nullable private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTokenEnd = startOffset;
    myState = initialState;
    advance();
  }

  @Override
  public int getState() {
    return myTokenState;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    // Recorded before lexing so that getState describes where the current token began.
    myTokenState = myState;
    if (myTokenStart >= myBufferEnd) {
      myTokenType = null;
      return;
    }
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    if (c == '\n' || c == '\r') {
      // CRLF is one token, and a lone CR or LF is also one token.
      myTokenEnd = c == '\r' && i + 1 < myBufferEnd && myBuffer.charAt(i + 1) == '\n' ? i + 2 : i + 1;
      myTokenType = VgoTypes.LINE_BREAK;
      myState = LINE_START;
    }
    else if (c == ' ' || c == '\t' || c == '\f') {
      while (i < myBufferEnd && isSpace(myBuffer.charAt(i))) i++;
      myTokenEnd = i;
      // The state is left alone, so in "go 1.21" the spaces keep AFTER_GO for the version.
      myTokenType = TokenType.WHITE_SPACE;
    }
    else if (startsWith(i, "//")) {
      while (i < myBufferEnd && myBuffer.charAt(i) != '\n' && myBuffer.charAt(i) != '\r') i++;
      myTokenEnd = i;
      myTokenType = VgoParserDefinition.COMMENT;
    }
    else if (startsWith(i, "=>")) {
      lexed(i + 2, VgoTypes.REPLACE_OPERATOR);
    }
    else if (c == '(') {
      lexed(i + 1, VgoTypes.LPAREN);
    }
    else if (c == ')') {
      lexed(i + 1, VgoTypes.RPAREN);
    }
    else if (c == '"' || c == '`') {
      int end = findClosingQuote(i);
      // For an unterminated quote, only the opening quote becomes a bad character; the rest of the
      // line is lexed again as ordinary tokens.
      if (end < 0) {
        lexed(i + 1, TokenType.BAD_CHARACTER);
      }
      else {
        lexed(end, VgoTypes.IDENTIFIER);
      }
    }
    else if (isWordChar(c)) {
      while (i < myBufferEnd && isWordChar(myBuffer.charAt(i)) && !startsWith(i, "//")) i++;
      String word = myBuffer.subSequence(myTokenStart, i).toString();
      IElementType type = classifyWord(word);
      lexed(i, type);
      // Set after lexed, which would otherwise leave IN_LINE.
      if (type == VgoTypes.GO) myState = AFTER_GO;
    }
    else {
      // Any other character, such as a lone '=' or ';', becomes a single bad-character token.
      lexed(i + 1, TokenType.BAD_CHARACTER);
    }
  }

  private void lexed(int end, @NotNull IElementType type) {
    myTokenEnd = end;
    myTokenType = type;
    myState = IN_LINE;
  }

  @NotNull
  private IElementType classifyWord(@NotNull String word) {
    // Keywords count only at the start of a line, so in "module require" the second word is an
    // identifier.
    if (myState == LINE_START) {
      switch (word) {
        case "module": return VgoTypes.MODULE;
        case "go": return VgoTypes.GO;
        case "require": return VgoTypes.REQUIRE;
        case "replace": return VgoTypes.REPLACE;
        case "exclude": return VgoTypes.EXCLUDE;
      }
    }
    // Only the word directly after go can be a Go version; a non-matching word falls through to
    // the checks below.
    if (myState == AFTER_GO && GO_VERSION.matcher(word).matches()) return VgoTypes.GO_VERSION;
    // A version-shaped word is a version anywhere in a line, so a bare v1 never lexes as an
    // identifier.
    if (MODULE_VERSION.matcher(word).matches()) return VgoTypes.MODULE_VERSION;
    return VgoTypes.IDENTIFIER;
  }

  private int findClosingQuote(int start) {
    char quote = myBuffer.charAt(start);
    for (int i = start + 1; i < myBufferEnd; i++) {
      char c = myBuffer.charAt(i);
      // Quoted strings cannot span lines.
      if (c == '\n' || c == '\r') return -1;
      // A backslash skips the next character only inside double quotes, so "a\"b" is one token,
      // while backquoted text is raw.
      if (c == '\\' && quote == '"') {
        i++;
      }
      else if (c == quote) {
        // Returns the offset just past the closing quote.
        return i + 1;
      }
    }
    return -1;
  }

  private boolean startsWith(int offset, @NotNull String prefix) {
    // The bounds check keeps subSequence from running past the end near the buffer's end.
    return offset + prefix.length() <= myBufferEnd && myBuffer.subSequence(offset, offset + prefix.length()).toString().equals(prefix);
  }

  private static boolean isSpace(char c) {
    return c == ' ' || c == '\t' || c == '\f';
  }

  private static boolean isWordChar(char c) {
    // Because '/', '@', ':' and '.' are word characters, paths such as example.com/a/b lex as a
    // single word.
    return Character.isLetterOrDigit(c) || "._-~/+!@:\\%,".indexOf(c) >= 0;
  }

  @NotNull
  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }
}
