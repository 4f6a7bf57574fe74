/*
 * Builds the syntax tree for a module-definition file. The root accepts any number of top-level
 * statements, and each statement is either a blank line or one directive (module, go version,
 * require, replace or exclude) followed by a line break or end of file. Each directive method
 * checks its leading keyword and pins on it, then parses either one spec or a parenthesised block
 * of specs separated by line breaks. Pinned sections keep partial nodes and report errors instead
 * of rolling back, and four recovery predicates, wrapped in Parser constants, decide how far the
 * builder skips after a broken line, spec list or replacement. Every rule receives the nesting
 * level l, which grows by one per call and is checked by recursion_guard_.
 */
package com.selradex.vgo.mod.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import static com.selradex.vgo.mod.psi.VgoTypes.*;
import static com.intellij.lang.parser.GeneratedParserUtilBase.*;

/**
 * Platform entry point; the only fields are the four stateless recovery Parser constants at the
 * end, and all parse state lives in the PsiBuilder passed through every static rule method.
 */
public class VgoParser implements PsiParser, LightPsiParser {

  public ASTNode parse(IElementType t, PsiBuilder b) {
    parseLight(t, b);
    return b.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder b) {
    // The adapted builder replaces b and is the one every later helper call must see, because it
    // carries the error and section state used by enter_section_ and exit_section_.
    b = adapt_builder_(t, b, this, null);
    // Outermost marker; exit_section_ below closes it as element t, and TRUE_CONDITION lets it
    // absorb any tokens left after modFile as an error so the root spans the whole input.
    Marker m = enter_section_(b, 0, _COLLAPSE_, null);
    boolean r;
    // Only file-level element types are parsed here; for any other type r stays false and the
    // section closes with nothing parsed.
    if (t instanceof IFileElementType) {
      r = parse_root_(t, b, 0);
    }
    else {
      r = false;
    }
    exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
  }

  protected boolean parse_root_(IElementType t, PsiBuilder b, int l) {
    // modFile always returns true unless its recursion guard trips, so the root result rarely
    // depends on the rules beneath it.
    return modFile(b, l + 1);
  }

  // moduleDirective | requireDirective | goVersionDirective | replaceDirective | excludeDirective
  static boolean directive(PsiBuilder b, int l) {
    // Each alternative rejects at once via nextTokenIs unless the next token is its own keyword,
    // so at most one of them consumes input and the order only costs lookahead.
    if (!recursion_guard_(b, l, "directive")) return false;
    boolean r;
    r = moduleDirective(b, l + 1);
    if (!r) r = requireDirective(b, l + 1);
    if (!r) r = goVersionDirective(b, l + 1);
    if (!r) r = replaceDirective(b, l + 1);
    if (!r) r = excludeDirective(b, l + 1);
    return r;
  }

  // GO | MODULE | REQUIRE | REPLACE | EXCLUDE
  static boolean directiveKeyword(PsiBuilder b, int l) {
    // Called only inside negative lookaheads and recovery predicates, whose _NOT_ sections roll
    // back what it consumes, so in practice it only tests whether a directive starts next.
    if (!recursion_guard_(b, l, "directiveKeyword")) return false;
    boolean r;
    r = consumeToken(b, GO);
    if (!r) r = consumeToken(b, MODULE);
    if (!r) r = consumeToken(b, REQUIRE);
    if (!r) r = consumeToken(b, REPLACE);
    if (!r) r = consumeToken(b, EXCLUDE);
    return r;
  }

  // EXCLUDE (LPAREN lineBreak? excludeSpecs? RPAREN | excludeSpec)
  public static boolean excludeDirective(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeDirective")) return false;
    // Fails fast without opening a marker when the keyword is absent, which is what lets directive
    // try the next alternative cheaply.
    if (!nextTokenIs(b, EXCLUDE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, EXCLUDE_DIRECTIVE, null);
    r = consumeToken(b, EXCLUDE);
    // Pin on the keyword: once EXCLUDE is consumed p is true, so exit_section_ keeps the
    // EXCLUDE_DIRECTIVE node and reports the missing tail instead of rolling back, and the caller
    // sees success through r || p.
    p = r;
    r = r && excludeDirective_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // LPAREN lineBreak? excludeSpecs? RPAREN | excludeSpec
  private static boolean excludeDirective_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeDirective_1")) return false;
    Marker m = enter_section_(b);
    boolean r;
    // The block form fails without consuming when LPAREN is absent, leaving the builder where the
    // single-spec form can start.
    r = excludeDirective_1_0(b, l + 1);
    if (!r) r = excludeSpec(b, l + 1);
    // Untyped section: on failure it rolls the builder back to the marker, on success it just
    // drops the marker.
    exit_section_(b, m, null, r);
    return r;
  }

  // LPAREN lineBreak? excludeSpecs? RPAREN
  private static boolean excludeDirective_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeDirective_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, LPAREN);
    // Pinned on LPAREN, so the optional parts and RPAREN are still tried after an earlier error; r
    // tracks overall success while p gates each step.
    p = r;
    r = r && report_error_(b, excludeDirective_1_0_1(b, l + 1));
    // Example: "exclude (", line break, ")" consumes LPAREN and the line break, excludeSpecs fails
    // because its lookahead sees RPAREN, the optional wrapper still returns true, RPAREN is
    // consumed, and r ends true.
    r = p && report_error_(b, excludeDirective_1_0_2(b, l + 1)) && r;
    r = p && consumeToken(b, RPAREN) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // lineBreak?
  private static boolean excludeDirective_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeDirective_1_0_1")) return false;
    // Result ignored on purpose: an absent line break must not fail the block.
    lineBreak(b, l + 1);
    return true;
  }

  // excludeSpecs?
  private static boolean excludeDirective_1_0_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeDirective_1_0_2")) return false;
    excludeSpecs(b, l + 1);
    return true;
  }

  // !(directiveKeyword | RPAREN) moduleSpec
  static boolean excludeSpec(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeSpec")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // The negative lookahead stops a spec from starting on RPAREN or a directive keyword, which is
    // how a list ends before the closing paren or the next directive.
    r = excludeSpec_0(b, l + 1);
    // Pinned after the lookahead, which consumes nothing: a line that passes it but is not a valid
    // moduleSpec keeps its section, reports an error, and skipUntilLineBreak_parser_ eats its
    // tokens up to the line break.
    p = r;
    r = r && moduleSpec(b, l + 1);
    exit_section_(b, l, m, r, p, skipUntilLineBreak_parser_);
    return r || p;
  }

  // !(directiveKeyword | RPAREN)
  private static boolean excludeSpec_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeSpec_0")) return false;
    // A _NOT_ section always rolls the builder back, so the inner match only looks at the coming
    // tokens.
    Marker m = enter_section_(b, l, _NOT_);
    boolean r;
    r = !excludeSpec_0_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // directiveKeyword | RPAREN
  private static boolean excludeSpec_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeSpec_0_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = directiveKeyword(b, l + 1);
    if (!r) r = consumeToken(b, RPAREN);
    exit_section_(b, m, null, r);
    return r;
  }

  // excludeSpec (lineBreak excludeSpec)* lineBreak
  static boolean excludeSpecs(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeSpecs")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // Pinned on the first spec; the list must end with a line break, and on any failure
    // skipUntilNextDirectiveOrClosingParen_parser_ skips ahead to RPAREN or a directive keyword so
    // the enclosing block can still close.
    r = excludeSpec(b, l + 1);
    p = r;
    // Example: "a v1", break, "b v2", break, ")" parses a v1, the loop takes break plus b v2, the
    // next pass consumes the last break but its spec sees RPAREN, so that pass rolls back, and the
    // line break below then consumes it.
    r = r && report_error_(b, excludeSpecs_1(b, l + 1));
    r = p && lineBreak(b, l + 1) && r;
    exit_section_(b, l, m, r, p, skipUntilNextDirectiveOrClosingParen_parser_);
    return r || p;
  }

  // (lineBreak excludeSpec)*
  private static boolean excludeSpecs_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeSpecs_1")) return false;
    int c = current_position_(b);
    while (true) {
      if (!excludeSpecs_1_0(b, l + 1)) break;
      // Stops the loop if a pass succeeds without moving the builder, guarding against an endless
      // loop; c is refreshed after each pass for the next check.
      if (!empty_element_parsed_guard_(b, "excludeSpecs_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // lineBreak excludeSpec
  private static boolean excludeSpecs_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "excludeSpecs_1_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = lineBreak(b, l + 1);
    r = r && excludeSpec(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // GO_VERSION
  static boolean goVersion(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "goVersion")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_);
    // Not pinned, so a missing GO_VERSION returns false, but the enclosing GO_VERSION_DIRECTIVE is
    // pinned on GO and keeps its node; skipUntilLineBreak_parser_ absorbs stray tokens before the
    // line break.
    r = consumeToken(b, GO_VERSION);
    exit_section_(b, l, m, r, false, skipUntilLineBreak_parser_);
    return r;
  }

  // GO goVersion
  public static boolean goVersionDirective(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "goVersionDirective")) return false;
    if (!nextTokenIs(b, GO)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, GO_VERSION_DIRECTIVE, null);
    r = consumeToken(b, GO);
    // Pin on GO, same scheme as the other directives: a bad or missing version leaves the node in
    // place with an error.
    p = r;
    r = r && goVersion(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // LINE_BREAK
  static boolean lineBreak(PsiBuilder b, int l) {
    // No recursion guard or marker: a bare single-token check, called by every separator and list
    // rule.
    return consumeToken(b, LINE_BREAK);
  }

  // lineBreak | <<eof>>
  static boolean lineBreakOrEof(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "lineBreakOrEof")) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = lineBreak(b, l + 1);
    // End of file also ends a directive, so the last directive in a file needs no trailing line
    // break.
    if (!r) r = eof(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // topLevelStatement*
  static boolean modFile(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "modFile")) return false;
    // Zero statements are accepted, so an empty file parses to a bare root; the loop ends at end
    // of file because topLevelStatement rejects eof.
    int c = current_position_(b);
    while (true) {
      if (!topLevelStatement(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "modFile", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // MODULE moduleIdentifier
  public static boolean moduleDirective(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "moduleDirective")) return false;
    if (!nextTokenIs(b, MODULE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, MODULE_DIRECTIVE, null);
    // Pin on MODULE; a missing identifier still leaves a MODULE_DIRECTIVE node with an error.
    r = consumeToken(b, MODULE);
    p = r;
    r = r && moduleIdentifier(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // IDENTIFIER
  static boolean moduleIdentifier(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "moduleIdentifier")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_);
    // Not pinned; skipUntilLineBreak_parser_ swallows anything between the identifier and the line
    // break, such as a second identifier.
    r = consumeToken(b, IDENTIFIER);
    exit_section_(b, l, m, r, false, skipUntilLineBreak_parser_);
    return r;
  }

  // IDENTIFIER MODULE_VERSION
  public static boolean moduleSpec(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "moduleSpec")) return false;
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, MODULE_SPEC, null);
    // Pin index 1 means that once IDENTIFIER is consumed, a missing MODULE_VERSION is reported
    // while the call still counts as matched, so p keeps the MODULE_SPEC node.
    r = consumeTokens(b, 1, IDENTIFIER, MODULE_VERSION);
    p = r;
    // Sets only the right edge binder, taken from VgoParserUtil, which decides whether trailing
    // whitespace and comment tokens fall inside this node's range; the left edge keeps default
    // binding.
    m.setCustomEdgeTokenBinders(null, VgoParserUtil.COMMENTS_AFTER_MODULE_SPEC);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // moduleSpecWithoutVersion | moduleSpec
  static boolean moduleSpecWithOrWithoutVersion(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "moduleSpecWithOrWithoutVersion")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NONE_);
    // The version-less form is tried first and fails when a MODULE_VERSION follows; moduleSpec
    // then reparses the same identifier with its version. In "a => b v1", a matches without a
    // version, while b fails that form and moduleSpec takes b and v1.
    r = moduleSpecWithoutVersion(b, l + 1);
    if (!r) r = moduleSpec(b, l + 1);
    // replacementRecovery_parser_ skips tokens up to a line break or REPLACE_OPERATOR, so junk on
    // one side does not stop the operator or the other side from parsing.
    exit_section_(b, l, m, r, false, replacementRecovery_parser_);
    return r;
  }

  // IDENTIFIER !MODULE_VERSION
  public static boolean moduleSpecWithoutVersion(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "moduleSpecWithoutVersion")) return false;
    if (!nextTokenIs(b, IDENTIFIER)) return false;
    boolean r;
    Marker m = enter_section_(b);
    r = consumeToken(b, IDENTIFIER);
    r = r && moduleSpecWithoutVersion_1(b, l + 1);
    // Tagged MODULE_SPEC as well, so both forms yield the same node type to later code.
    exit_section_(b, m, MODULE_SPEC, r);
    return r;
  }

  // !MODULE_VERSION
  private static boolean moduleSpecWithoutVersion_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "moduleSpecWithoutVersion_1")) return false;
    Marker m = enter_section_(b, l, _NOT_);
    boolean r;
    // The _NOT_ section rolls back the version token if it was consumed, so this is pure
    // lookahead.
    r = !consumeToken(b, MODULE_VERSION);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // REPLACE (LPAREN lineBreak? replaceSpecs? RPAREN | replaceSpec)
  public static boolean replaceDirective(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceDirective")) return false;
    if (!nextTokenIs(b, REPLACE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, REPLACE_DIRECTIVE, null);
    // Pin on REPLACE, same block-or-single layout as the require and exclude directives, but each
    // entry is a replacement.
    r = consumeToken(b, REPLACE);
    p = r;
    r = r && replaceDirective_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // LPAREN lineBreak? replaceSpecs? RPAREN | replaceSpec
  private static boolean replaceDirective_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceDirective_1")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = replaceDirective_1_0(b, l + 1);
    if (!r) r = replaceSpec(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // LPAREN lineBreak? replaceSpecs? RPAREN
  private static boolean replaceDirective_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceDirective_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, LPAREN);
    // Pinned on LPAREN as in the other blocks: a broken or empty list still lets RPAREN be
    // matched.
    p = r;
    r = r && report_error_(b, replaceDirective_1_0_1(b, l + 1));
    r = p && report_error_(b, replaceDirective_1_0_2(b, l + 1)) && r;
    r = p && consumeToken(b, RPAREN) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // lineBreak?
  private static boolean replaceDirective_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceDirective_1_0_1")) return false;
    lineBreak(b, l + 1);
    return true;
  }

  // replaceSpecs?
  private static boolean replaceDirective_1_0_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceDirective_1_0_2")) return false;
    replaceSpecs(b, l + 1);
    return true;
  }

  // !(directiveKeyword | RPAREN) replacement
  static boolean replaceSpec(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceSpec")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // Lookahead as in the other spec rules; the pin after it means a failed replacement still
    // recovers to the line break.
    r = replaceSpec_0(b, l + 1);
    p = r;
    r = r && replacement(b, l + 1);
    exit_section_(b, l, m, r, p, skipUntilLineBreak_parser_);
    return r || p;
  }

  // !(directiveKeyword | RPAREN)
  private static boolean replaceSpec_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceSpec_0")) return false;
    Marker m = enter_section_(b, l, _NOT_);
    boolean r;
    r = !replaceSpec_0_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // directiveKeyword | RPAREN
  private static boolean replaceSpec_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceSpec_0_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = directiveKeyword(b, l + 1);
    if (!r) r = consumeToken(b, RPAREN);
    exit_section_(b, m, null, r);
    return r;
  }

  // replaceSpec (lineBreak replaceSpec)* lineBreak
  static boolean replaceSpecs(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceSpecs")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // Same list shape and recovery as excludeSpecs: first spec pins, trailing line break required,
    // errors skip to RPAREN or a directive keyword.
    r = replaceSpec(b, l + 1);
    p = r;
    r = r && report_error_(b, replaceSpecs_1(b, l + 1));
    r = p && lineBreak(b, l + 1) && r;
    exit_section_(b, l, m, r, p, skipUntilNextDirectiveOrClosingParen_parser_);
    return r || p;
  }

  // (lineBreak replaceSpec)*
  private static boolean replaceSpecs_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceSpecs_1")) return false;
    int c = current_position_(b);
    while (true) {
      // Each pass consumes a line break before its spec, so a failed pass rolls back to before
      // that break.
      if (!replaceSpecs_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "replaceSpecs_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // lineBreak replaceSpec
  private static boolean replaceSpecs_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replaceSpecs_1_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = lineBreak(b, l + 1);
    r = r && replaceSpec(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // moduleSpecWithOrWithoutVersion REPLACE_OPERATOR moduleSpecWithOrWithoutVersion
  public static boolean replacement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replacement")) return false;
    boolean r, p;
    // The "<replacement>" name is what error messages use when this element is expected.
    Marker m = enter_section_(b, l, _NONE_, REPLACEMENT, "<replacement>");
    r = moduleSpecWithOrWithoutVersion(b, l + 1);
    // Pinned after the left side: a missing operator is reported but the right side is still
    // tried, and r ends false if either is missing. For "a b v1" the operator error is reported,
    // then b v1 still parses as the right side.
    p = r;
    r = r && report_error_(b, consumeToken(b, REPLACE_OPERATOR));
    r = p && moduleSpecWithOrWithoutVersion(b, l + 1) && r;
    exit_section_(b, l, m, r, p, skipUntilLineBreak_parser_);
    return r || p;
  }

  // !(lineBreak | REPLACE_OPERATOR)
  static boolean replacementRecovery(PsiBuilder b, int l) {
    // Recovery predicate: true, so skipping continues, until a line break or REPLACE_OPERATOR
    // comes next; the _NOT_ section leaves that token for the enclosing rule.
    if (!recursion_guard_(b, l, "replacementRecovery")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NOT_);
    r = !replacementRecovery_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // lineBreak | REPLACE_OPERATOR
  private static boolean replacementRecovery_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "replacementRecovery_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = lineBreak(b, l + 1);
    if (!r) r = consumeToken(b, REPLACE_OPERATOR);
    exit_section_(b, m, null, r);
    return r;
  }

  // REQUIRE (LPAREN lineBreak? requireSpecs? RPAREN | requireSpec)
  public static boolean requireDirective(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireDirective")) return false;
    if (!nextTokenIs(b, REQUIRE)) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_, REQUIRE_DIRECTIVE, null);
    // Pin on REQUIRE, same layout as the other block directives, with plain module specs as
    // entries.
    r = consumeToken(b, REQUIRE);
    p = r;
    r = r && requireDirective_1(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // LPAREN lineBreak? requireSpecs? RPAREN | requireSpec
  private static boolean requireDirective_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireDirective_1")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = requireDirective_1_0(b, l + 1);
    if (!r) r = requireSpec(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // LPAREN lineBreak? requireSpecs? RPAREN
  private static boolean requireDirective_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireDirective_1_0")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    r = consumeToken(b, LPAREN);
    p = r;
    // Pinned on LPAREN; the optional line break and specs never fail, so r ends false only when
    // RPAREN is missing.
    r = r && report_error_(b, requireDirective_1_0_1(b, l + 1));
    r = p && report_error_(b, requireDirective_1_0_2(b, l + 1)) && r;
    r = p && consumeToken(b, RPAREN) && r;
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  // lineBreak?
  private static boolean requireDirective_1_0_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireDirective_1_0_1")) return false;
    lineBreak(b, l + 1);
    return true;
  }

  // requireSpecs?
  private static boolean requireDirective_1_0_2(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireDirective_1_0_2")) return false;
    requireSpecs(b, l + 1);
    return true;
  }

  // !(directiveKeyword | RPAREN) moduleSpec
  static boolean requireSpec(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireSpec")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // Lookahead stops at RPAREN or a directive keyword; a spec that then fails is pinned and
    // recovered to the line break.
    r = requireSpec_0(b, l + 1);
    p = r;
    r = r && moduleSpec(b, l + 1);
    exit_section_(b, l, m, r, p, skipUntilLineBreak_parser_);
    return r || p;
  }

  // !(directiveKeyword | RPAREN)
  private static boolean requireSpec_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireSpec_0")) return false;
    Marker m = enter_section_(b, l, _NOT_);
    boolean r;
    r = !requireSpec_0_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // directiveKeyword | RPAREN
  private static boolean requireSpec_0_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireSpec_0_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = directiveKeyword(b, l + 1);
    if (!r) r = consumeToken(b, RPAREN);
    exit_section_(b, m, null, r);
    return r;
  }

  // requireSpec (lineBreak requireSpec)* lineBreak
  static boolean requireSpecs(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireSpecs")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // Pinned on the first spec with the same required trailing line break and paren-or-directive
    // recovery as the other spec lists.
    r = requireSpec(b, l + 1);
    p = r;
    r = r && report_error_(b, requireSpecs_1(b, l + 1));
    r = p && lineBreak(b, l + 1) && r;
    exit_section_(b, l, m, r, p, skipUntilNextDirectiveOrClosingParen_parser_);
    return r || p;
  }

  // (lineBreak requireSpec)*
  private static boolean requireSpecs_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireSpecs_1")) return false;
    int c = current_position_(b);
    while (true) {
      // The guard halts the loop if a pass somehow does not advance the builder.
      if (!requireSpecs_1_0(b, l + 1)) break;
      if (!empty_element_parsed_guard_(b, "requireSpecs_1", c)) break;
      c = current_position_(b);
    }
    return true;
  }

  // lineBreak requireSpec
  private static boolean requireSpecs_1_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "requireSpecs_1_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = lineBreak(b, l + 1);
    r = r && requireSpec(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // !(lineBreak)
  static boolean skipUntilLineBreak(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "skipUntilLineBreak")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NOT_);
    // Recovery predicate: true while the next token is not LINE_BREAK, so skipping stops just
    // before it and the line break is left for the enclosing list or statement.
    r = !skipUntilLineBreak_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // (lineBreak)
  private static boolean skipUntilLineBreak_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "skipUntilLineBreak_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = lineBreak(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // !(directiveKeyword | lineBreak)
  static boolean skipUntilLineBreakOrNextDirective(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "skipUntilLineBreakOrNextDirective")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NOT_);
    // Top-level recovery also stops at a directive keyword, so a broken statement cannot swallow a
    // directive that follows on the same line.
    r = !skipUntilLineBreakOrNextDirective_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // directiveKeyword | lineBreak
  private static boolean skipUntilLineBreakOrNextDirective_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "skipUntilLineBreakOrNextDirective_0")) return false;
    // No marker of its own: the caller's _NOT_ section rolls back whatever directiveKeyword or
    // lineBreak consumed.
    boolean r;
    r = directiveKeyword(b, l + 1);
    if (!r) r = lineBreak(b, l + 1);
    return r;
  }

  // !(directiveKeyword | RPAREN)
  static boolean skipUntilNextDirectiveOrClosingParen(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "skipUntilNextDirectiveOrClosingParen")) return false;
    boolean r;
    Marker m = enter_section_(b, l, _NOT_);
    // Used after broken spec lists; stopping at RPAREN lets the block's closing paren still match.
    r = !skipUntilNextDirectiveOrClosingParen_0(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // directiveKeyword | RPAREN
  private static boolean skipUntilNextDirectiveOrClosingParen_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "skipUntilNextDirectiveOrClosingParen_0")) return false;
    Marker m = enter_section_(b);
    boolean r;
    r = directiveKeyword(b, l + 1);
    if (!r) r = consumeToken(b, RPAREN);
    exit_section_(b, m, null, r);
    return r;
  }

  // !<<eof>> (lineBreak | directive lineBreakOrEof)
  static boolean topLevelStatement(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "topLevelStatement")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // Pinned on the not-eof check, so a token that starts neither a blank line nor a directive
    // still yields a statement. For a stray "foo" line, the alternatives fail, an error is
    // reported, recovery consumes foo, and the next loop pass takes the line break as a blank
    // statement.
    r = topLevelStatement_0(b, l + 1);
    p = r;
    r = r && topLevelStatement_1(b, l + 1);
    exit_section_(b, l, m, r, p, skipUntilLineBreakOrNextDirective_parser_);
    return r || p;
  }

  // !<<eof>>
  private static boolean topLevelStatement_0(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "topLevelStatement_0")) return false;
    Marker m = enter_section_(b, l, _NOT_);
    boolean r;
    // Lookahead only; stops modFile's loop cleanly at end of input.
    r = !eof(b, l + 1);
    exit_section_(b, l, m, r, false, null);
    return r;
  }

  // lineBreak | directive lineBreakOrEof
  private static boolean topLevelStatement_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "topLevelStatement_1")) return false;
    Marker m = enter_section_(b);
    boolean r;
    // A bare line break is a whole statement, which is how blank lines are absorbed.
    r = lineBreak(b, l + 1);
    if (!r) r = topLevelStatement_1_1(b, l + 1);
    exit_section_(b, m, null, r);
    return r;
  }

  // directive lineBreakOrEof
  private static boolean topLevelStatement_1_1(PsiBuilder b, int l) {
    if (!recursion_guard_(b, l, "topLevelStatement_1_1")) return false;
    boolean r, p;
    Marker m = enter_section_(b, l, _NONE_);
    // Pinned on the directive: in "module a module b" on one line, the missing line break is
    // reported, recovery stops at the second MODULE, and the next statement parses it.
    r = directive(b, l + 1);
    p = r;
    r = r && lineBreakOrEof(b, l + 1);
    exit_section_(b, l, m, r, p, null);
    return r || p;
  }

  /**
   * Wraps the recovery predicates as Parser objects for exit_section_; each adds one to the level
   * like an ordinary rule call.
   */
  final static Parser replacementRecovery_parser_ = new Parser() {
    public boolean parse(PsiBuilder b, int l) {
      return replacementRecovery(b, l + 1);
    }
  };
  final static Parser skipUntilLineBreakOrNextDirective_parser_ = new Parser() {
    public boolean parse(PsiBuilder b, int l) {
      return skipUntilLineBreakOrNextDirective(b, l + 1);
    }
  };
  final static Parser skipUntilLineBreak_parser_ = new Parser() {
    public boolean parse(PsiBuilder b, int l) {
      return skipUntilLineBreak(b, l + 1);
    }
  };
  final static Parser skipUntilNextDirectiveOrClosingParen_parser_ = new Parser() {
    public boolean parse(PsiBuilder b, int l) {
      return skipUntilNextDirectiveOrClosingParen(b, l + 1);
    }
  };
}
