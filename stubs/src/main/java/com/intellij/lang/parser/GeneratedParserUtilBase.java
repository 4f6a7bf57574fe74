// Stand-in for the IntelliJ Platform class GeneratedParserUtilBase: the runtime of generated parsers (sections, pins, expected-token errors, recovery).
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeneratedParserUtilBase {
  public static final int _NONE_ = 0;
  /**
   * In this stub _COLLAPSE_ is stored in the section frame but never read when the section closes,
   * unlike the IntelliJ Platform, which acts on it when the section ends.
   */
  public static final int _COLLAPSE_ = 1;
  public static final int _NOT_ = 2;

  private static final int MAX_RECURSION_LEVEL = 1000;
  private static final Key<ErrorState> ERROR_STATE = Key.create("GeneratedParserUtilBase.ErrorState");

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  private static final class Frame {
    private final int myModifiers;
    private final int myPosition;
    private final int myErrorCount;
    @Nullable private final IElementType myElementType;
    @Nullable private final String myName;
    private final int myExpectedPosition;
    private final int myExpectedSize;

    private Frame(int modifiers, int position, int errorCount, @Nullable IElementType elementType, @Nullable String name,
                  int expectedPosition, int expectedSize) {
      myModifiers = modifiers;
      myPosition = position;
      myErrorCount = errorCount;
      myElementType = elementType;
      myName = name;
      myExpectedPosition = expectedPosition;
      myExpectedSize = expectedSize;
    }
  }

  private static final class ErrorState {
    private final Deque<Frame> myFrames = new ArrayDeque<>();
    private int myPredicates;
    private int myExpectedPosition = -1;
    private final List<String> myExpected = new ArrayList<>();
  }

  @NotNull
  private static ErrorState state(@NotNull PsiBuilder builder) {
    ErrorState state = builder.getUserData(ERROR_STATE);
    if (state == null) {
      state = new ErrorState();
      builder.putUserData(ERROR_STATE, state);
    }
    return state;
  }

  private static int errorCount(@NotNull PsiBuilder builder) {
    return ((PsiBuilderImpl)builder).getErrorCount();
  }

  /**
   * root, parser and extendsSets are ignored and the same builder comes back with a fresh error
   * state in its user data, unlike the IntelliJ Platform, which returns a wrapping builder that
   * keeps the error state and the extends sets.
   */
  @NotNull
  public static PsiBuilder adapt_builder_(IElementType root, @NotNull PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    builder.putUserData(ERROR_STATE, new ErrorState());
    return builder;
  }

  public static boolean recursion_guard_(@NotNull PsiBuilder builder, int level, @NotNull String funcName) {
    if (level <= MAX_RECURSION_LEVEL) return true;
    builder.mark().error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
    return false;
  }

  public static boolean empty_element_parsed_guard_(@NotNull PsiBuilder builder, @NotNull String funcName, int position) {
    if (position != current_position_(builder)) return true;
    builder.mark().error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
    return false;
  }

  public static int current_position_(@NotNull PsiBuilder builder) {
    return builder.rawTokenIndex();
  }

  public static boolean eof(@NotNull PsiBuilder builder, int level) {
    return builder.eof();
  }

  public static boolean nextTokenIs(@NotNull PsiBuilder builder, @NotNull IElementType type) {
    boolean result = builder.getTokenType() == type;
    if (!result) addExpected(builder, type);
    return result;
  }

  public static boolean consumeToken(@NotNull PsiBuilder builder, @NotNull IElementType type) {
    if (builder.getTokenType() == type) {
      builder.advanceLexer();
      return true;
    }
    addExpected(builder, type);
    return false;
  }

  /**
   * Consumes the tokens in order. Once {@code pin} tokens are consumed a missing later one is reported as an error and
   * the result is still true.
   */
  public static boolean consumeTokens(@NotNull PsiBuilder builder, int pin, IElementType @NotNull ... types) {
    for (int i = 0; i < types.length; i++) {
      if (!consumeToken(builder, types[i])) {
        boolean pinned = pin > 0 && i >= pin;
        if (pinned) builder.mark().error(expectedMessage(builder));
        // Matching stops at the first missing token, so past the pin the remaining tokens are
        // never tried; the IntelliJ Platform goes on matching them and reports each one that is
        // missing.
        return pinned;
      }
    }
    return true;
  }

  /**
   * Reports a failed part of a pinned sequence, unless an error is already reported in the current section.
   */
  public static boolean report_error_(@NotNull PsiBuilder builder, boolean result) {
    if (!result) {
      Frame frame = state(builder).myFrames.peek();
      if (frame == null || errorCount(builder) == frame.myErrorCount) {
        builder.mark().error(expectedMessage(builder));
      }
    }
    return result;
  }

  @NotNull
  public static PsiBuilder.Marker enter_section_(@NotNull PsiBuilder builder) {
    return builder.mark();
  }

  public static void exit_section_(@NotNull PsiBuilder builder, @NotNull PsiBuilder.Marker marker, @Nullable IElementType elementType,
                                   boolean result) {
    if (!result) {
      marker.rollbackTo();
    }
    else if (elementType != null) {
      marker.done(elementType);
    }
    else {
      marker.drop();
    }
  }

  @NotNull
  public static PsiBuilder.Marker enter_section_(@NotNull PsiBuilder builder, int level, int modifiers) {
    return enter_section_(builder, level, modifiers, null, null);
  }

  @NotNull
  public static PsiBuilder.Marker enter_section_(@NotNull PsiBuilder builder, int level, int modifiers, @Nullable String frameName) {
    return enter_section_(builder, level, modifiers, null, frameName);
  }

  @NotNull
  public static PsiBuilder.Marker enter_section_(@NotNull PsiBuilder builder, int level, int modifiers, @Nullable IElementType elementType,
                                                 @Nullable String frameName) {
    ErrorState state = state(builder);
    state.myFrames.push(new Frame(modifiers, builder.rawTokenIndex(), errorCount(builder), elementType, frameName,
                                  state.myExpectedPosition, state.myExpected.size()));
    if ((modifiers & _NOT_) != 0) state.myPredicates++;
    return builder.mark();
  }

  public static void exit_section_(@NotNull PsiBuilder builder, int level, @NotNull PsiBuilder.Marker marker, boolean result,
                                   boolean pinned, @Nullable Parser eatMore) {
    exit_section_(builder, level, marker, null, result, pinned, eatMore);
  }

  /**
   * Ends a section. A _NOT_ section is only a look-ahead and always rolls back. Otherwise an unpinned failure rolls back;
   * then the recovery parser, if any, skips tokens into an error element while it returns true; a pinned failure with no
   * error reported inside the section gets an "expected" error; a kept section is done with its element type or dropped.
   */
  public static void exit_section_(@NotNull PsiBuilder builder, int level, @NotNull PsiBuilder.Marker marker,
                                   @Nullable IElementType elementType, boolean result, boolean pinned, @Nullable Parser eatMore) {
    ErrorState state = state(builder);
    Frame frame = state.myFrames.pop();
    if ((frame.myModifiers & _NOT_) != 0) {
      state.myPredicates--;
      marker.rollbackTo();
      return;
    }
    IElementType type = elementType != null ? elementType : frame.myElementType;
    if (!result && frame.myName != null && state.myExpectedPosition == frame.myPosition) {
      if (frame.myExpectedPosition == frame.myPosition) {
        state.myExpected.subList(frame.myExpectedSize, state.myExpected.size()).clear();
      }
      else {
        state.myExpected.clear();
      }
      state.myExpected.add(frame.myName);
    }
    if (!result && !pinned) marker.rollbackTo();
    boolean errorInside = errorCount(builder) > frame.myErrorCount;
    if (eatMore != null) {
      String message = !result && !errorInside ? expectedMessage(builder) : null;
      PsiBuilder.Marker error = builder.mark();
      int start = builder.rawTokenIndex();
      String firstToken = builder.getTokenText();
      state.myPredicates++;
      while (!builder.eof() && eatMore.parse(builder, level)) {
        builder.advanceLexer();
      }
      state.myPredicates--;
      if (builder.rawTokenIndex() > start) {
        error.error(message != null ? message : "'" + firstToken + "' unexpected");
        errorInside = true;
      }
      else {
        error.drop();
      }
    }
    if (result || pinned) {
      if (!result && !errorInside) builder.mark().error(expectedMessage(builder));
      if (type != null) {
        marker.done(type);
      }
      else {
        marker.drop();
      }
    }
  }

  private static void addExpected(@NotNull PsiBuilder builder, @NotNull IElementType type) {
    ErrorState state = state(builder);
    if (state.myPredicates > 0) return;
    int position = builder.rawTokenIndex();
    if (position > state.myExpectedPosition) {
      state.myExpectedPosition = position;
      state.myExpected.clear();
    }
    if (position == state.myExpectedPosition && !state.myExpected.contains(type.toString())) {
      state.myExpected.add(type.toString());
    }
  }

  @NotNull
  private static String expectedMessage(@NotNull PsiBuilder builder) {
    ErrorState state = state(builder);
    String got = builder.eof() ? "unexpected end of file" : "got '" + builder.getTokenText() + "'";
    if (state.myExpectedPosition != builder.rawTokenIndex() || state.myExpected.isEmpty()) {
      return builder.eof() ? "Unexpected end of file" : "'" + builder.getTokenText() + "' unexpected";
    }
    List<String> expected = state.myExpected;
    String names = expected.size() == 1
                   ? expected.get(0)
                   : String.join(", ", expected.subList(0, expected.size() - 1)) + " or " + expected.get(expected.size() - 1);
    return names + " expected, " + got;
  }
}
