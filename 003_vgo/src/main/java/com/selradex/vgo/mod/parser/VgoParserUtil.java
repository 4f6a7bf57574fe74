/*
 * Adds to the generated-parser base one binder that keeps comment tokens trailing a node inside
 * that node rather than leaving them after it.
 */
package com.selradex.vgo.mod.parser;

import com.selradex.vgo.mod.VgoParserDefinition;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.TokenSet;

public class VgoParserUtil extends GeneratedParserUtilBase {

  public static final WhitespacesAndCommentsBinder COMMENTS_AFTER_MODULE_SPEC = WhitespacesBinders.trailingCommentsBinder(TokenSet.create(VgoParserDefinition.COMMENT));
}
