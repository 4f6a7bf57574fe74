/*
 * Declares the element types of Vgo composite nodes and the token types of leaf tokens. Factory
 * turns an AST node of one of the seven composite types into its matching Impl PSI class. Token
 * types have no PSI class here, so passing a token node to the factory fails.
 */
package com.selradex.vgo.mod.psi;

import com.selradex.vgo.mod.psi.impl.VgoExcludeDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoGoVersionDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoModuleDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoModuleSpecImpl;
import com.selradex.vgo.mod.psi.impl.VgoReplaceDirectiveImpl;
import com.selradex.vgo.mod.psi.impl.VgoReplacementImpl;
import com.selradex.vgo.mod.psi.impl.VgoRequireDirectiveImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface VgoTypes {

  /**
   * Composite node types; each has an Impl class created by Factory below.
   */
  IElementType EXCLUDE_DIRECTIVE = new VgoElementType("EXCLUDE_DIRECTIVE");
  IElementType GO_VERSION_DIRECTIVE = new VgoElementType("GO_VERSION_DIRECTIVE");
  IElementType MODULE_DIRECTIVE = new VgoElementType("MODULE_DIRECTIVE");
  IElementType MODULE_SPEC = new VgoElementType("MODULE_SPEC");
  IElementType REPLACEMENT = new VgoElementType("REPLACEMENT");
  IElementType REPLACE_DIRECTIVE = new VgoElementType("REPLACE_DIRECTIVE");
  IElementType REQUIRE_DIRECTIVE = new VgoElementType("REQUIRE_DIRECTIVE");

  /**
   * Leaf token types; the string is the debug name, e.g. "=>" for the replace operator, and none
   * of them is handled by Factory.
   */
  IElementType EXCLUDE = new VgoTokenType("exclude");
  IElementType GO = new VgoTokenType("go");
  IElementType GO_VERSION = new VgoTokenType("go version");
  IElementType IDENTIFIER = new VgoTokenType("identifier");
  IElementType LINE_BREAK = new VgoTokenType("line break");
  IElementType LPAREN = new VgoTokenType("(");
  IElementType MODULE = new VgoTokenType("module");
  IElementType MODULE_VERSION = new VgoTokenType("module version");
  IElementType REPLACE = new VgoTokenType("replace");
  IElementType REPLACE_OPERATOR = new VgoTokenType("=>");
  IElementType REQUIRE = new VgoTokenType("require");
  IElementType RPAREN = new VgoTokenType(")");

  class Factory {
    /**
     * Compares by identity, which works because each type is a single shared instance declared
     * above; the first matching branch decides.
     */
    public static PsiElement createElement(ASTNode node) {
      IElementType type = node.getElementType();
      if (type == EXCLUDE_DIRECTIVE) {
        return new VgoExcludeDirectiveImpl(node);
      }
      else if (type == GO_VERSION_DIRECTIVE) {
        return new VgoGoVersionDirectiveImpl(node);
      }
      else if (type == MODULE_DIRECTIVE) {
        return new VgoModuleDirectiveImpl(node);
      }
      else if (type == MODULE_SPEC) {
        return new VgoModuleSpecImpl(node);
      }
      else if (type == REPLACEMENT) {
        return new VgoReplacementImpl(node);
      }
      else if (type == REPLACE_DIRECTIVE) {
        return new VgoReplaceDirectiveImpl(node);
      }
      else if (type == REQUIRE_DIRECTIVE) {
        return new VgoRequireDirectiveImpl(node);
      }
      // Reached by any token type or any type not listed above, so a new composite type must also
      // get a branch here.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
