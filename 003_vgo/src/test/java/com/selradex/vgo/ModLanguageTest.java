/*
 * Tests the go.mod language support: parsing directives and specs into PSI elements, highlighting
 * tokens, resolving module specs to directories, saving edited go.mod text only when it parses,
 * and which plain-text files the spellchecking strategy claims. Each test writes files and opens
 * the project through the base test case, then reads the PSI tree back through the recursive find
 * helper, which RulesTest also uses.
 */
package com.selradex.vgo;

import com.selradex.vgo.mod.highlighting.VgoSyntaxHighlighter;
import com.selradex.vgo.mod.highlighting.VgoSyntaxHighlightingColors;
import com.selradex.vgo.mod.psi.VgoGoVersionDirective;
import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.selradex.vgo.mod.psi.VgoRequireDirective;
import com.intellij.idea.Main;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPlainText;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class ModLanguageTest extends VgoTestCase {
  @Test
  public void everyDirectiveParsesAndAMalformedLineIsSkipped() {
    // The text has a single-line and a block require, a pseudo-version, a single-line and a block
    // replace, an exclude, and one malformed line followed by a valid require, so the parser must
    // recover after the error.
    write("go.mod", "module example.com/app // the module\n\ngo 1.19\n\n" +
                    "require (\n\texample.com/a v1.2.3 // indirect\n\texample.com/b v0.0.0-20190101000000-abcdef123456\n)\n" +
                    "replace example.com/a v1.2.3 => ./a\n" +
                    "replace (\n\texample.com/b => example.com/c v2.0.0+incompatible\n)\n" +
                    "exclude example.com/x v1.0.0\n" +
                    "oops here\n" +
                    "require example.com/late v1.0.0\n");
    open();
    PsiFile file = PsiManager.getInstance(myProject).findFile(file("go.mod"));
    assertEquals("example.com/app", find(file, VgoModuleDirective.class).get(0).getIdentifier().getText());
    assertEquals("1.19", find(file, VgoGoVersionDirective.class).get(0).getGoVersion().getText());

    List<VgoRequireDirective> requires = find(file, VgoRequireDirective.class);
    // Two require directives are expected: the block and the one after the malformed line, which
    // shows that parsing continues past the error.
    assertEquals(2, requires.size());
    assertNotNull(requires.get(0).getLparen());
    List<VgoModuleSpec> specs = find(requires.get(0), VgoModuleSpec.class);
    assertEquals("v1.2.3", specs.get(0).getModuleVersion().getText());
    // The trailing indirect comment belongs to the spec as its last child, not to the directive.
    assertTrue(specs.get(0).getLastChild() instanceof PsiComment);
    assertEquals("v0.0.0-20190101000000-abcdef123456", specs.get(1).getModuleVersion().getText());

    List<VgoReplacement> replacements = find(file, VgoReplacement.class);
    assertEquals("./a", replacements.get(0).getRight().getIdentifier().getText());
    // The block replace gives no version on its left side, so getModuleVersion returns null there.
    assertNull(replacements.get(1).getLeft().getModuleVersion());
    assertEquals("v2.0.0+incompatible", replacements.get(1).getRight().getModuleVersion().getText());
    // Exactly one error element is expected, from the malformed line.
    assertEquals(1, find(file, PsiErrorElement.class).size());
    assertEquals("example.com/late", find(requires.get(1), VgoModuleSpec.class).get(0).getIdentifier().getText());
  }

  @Test
  public void highlighterMapsKeywordsVersionsCommentsAndBadCharacters() {
    Lexer lexer = new VgoSyntaxHighlighter().getHighlightingLexer();
    // The input ends in a dollar sign, which must come out as a bad character.
    lexer.start("go 1.19\nrequire a v1.0.0 // c\n$");
    List<Object> highlighted = new ArrayList<>();
    // Walks tokens until getTokenType returns null at the end of the buffer; whitespace and the
    // module path a are expected to have no highlight keys, which is why the expected list skips
    // them.
    for (; lexer.getTokenType() != null; lexer.advance()) {
      // Every key returned for a token adds a pair to the list: the token text, then the key.
      for (TextAttributesKey key : new VgoSyntaxHighlighter().getTokenHighlights(lexer.getTokenType())) {
        highlighted.add(lexer.getBufferSequence().subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString());
        highlighted.add(key);
      }
    }
    assertEquals(List.of("go", VgoSyntaxHighlightingColors.GO_KEYWORD, "1.19", VgoSyntaxHighlightingColors.GO_VERSION,
                         "require", VgoSyntaxHighlightingColors.REQUIRE_KEYWORD, "v1.0.0", VgoSyntaxHighlightingColors.MODULE_VERSION,
                         "// c", VgoSyntaxHighlightingColors.COMMENT, "$", VgoSyntaxHighlightingColors.BAD_CHARACTER), highlighted);
  }

  @Test
  public void modulePathsResolveToTheirPackageDirectories() {
    writeApp(true);
    open();
    PsiFile file = PsiManager.getInstance(myProject).findFile(file("go.mod"));
    List<VgoModuleSpec> specs = find(file, VgoModuleSpec.class);
    // writeApp(true) is expected to yield three module specs, each resolving to exactly one
    // directory, dep.
    assertEquals(3, specs.size());
    for (VgoModuleSpec spec : specs) {
      ResolveResult[] results = ((PsiPolyVariantReference)spec.getReference()).multiResolve(false);
      // The spec text is the failure message, so a failing spec is identified.
      assertEquals(spec.getText(), 1, results.length);
      assertEquals(file("dep"), ((com.intellij.psi.PsiDirectory)results[0].getElement()).getVirtualFile());
    }
  }

  @Test
  public void editedGoModIsSavedOnlyWithoutParseErrors() throws Exception {
    writeApp(true);
    write("other/go.mod", "module example.com/other\n");
    open();
    VirtualFile goMod = file("go.mod");
    Document document = FileDocumentManager.getInstance().getDocument(goMod);
    PsiManager.getInstance(myProject).findFile(goMod);
    String text = "module example.com/app\n\nrequire example.com/other v1.1.0\n\nreplace example.com/other => ./other\n";
    // The document is changed on the event dispatch thread, and waitForIdle lets the save and the
    // registry update finish before the file on disk is checked.
    edt(() -> document.setText(text));
    Main.waitForIdle();
    assertEquals(text, read("go.mod"));
    // The registry picks up the new required version once the valid text is saved.
    assertEquals("v1.1.0", vgoModule("example.com/app").getDependencies().iterator().next().getVersion());

    // An unclosed require block makes the text unparseable, so the file on disk must keep the
    // previous text.
    edt(() -> document.setText(text + "require (\n"));
    Main.waitForIdle();
    assertEquals(text, read("go.mod"));
  }

  @Test
  public void onlyGoSumIsLeftOutOfSpellChecking() {
    write("go.sum", "example.com/dep v1.0.0 h1:abc=\n");
    write("notes.txt", "some txet\n");
    open();
    // The first registered spellchecking strategy is taken as the one under test.
    SpellcheckingStrategy strategy = ExtensionPointName.<SpellcheckingStrategy>create("com.intellij.spellchecker.support").getExtensionList().get(0);
    PsiElement goSum = find(PsiManager.getInstance(myProject).findFile(file("go.sum")), PsiPlainText.class).get(0);
    assertTrue(strategy.isMyContext(goSum));
    // go.sum plain text gets the empty tokenizer, so no words in it are checked.
    assertSame(SpellcheckingStrategy.EMPTY_TOKENIZER, strategy.getTokenizer(goSum));
    assertFalse(strategy.isMyContext(find(PsiManager.getInstance(myProject).findFile(file("notes.txt")), PsiPlainText.class).get(0)));
    // Only the plain text element is claimed, not the go.sum file element itself.
    assertFalse(strategy.isMyContext(PsiManager.getInstance(myProject).findFile(file("go.sum"))));
  }

  /**
   * Depth-first search that collects every descendant of the given class in document order; root
   * itself is never included, and a matching element is still searched for nested matches.
   */
  static <T extends PsiElement> List<T> find(PsiElement root, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child : root.getChildren()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
      result.addAll(find(child, aClass));
    }
    return result;
  }
}
