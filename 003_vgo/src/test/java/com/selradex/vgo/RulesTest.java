/*
 * Tests rules that several features share: reading go list JSON entries, parser recovery after an
 * unclosed require block, matching import paths to dependencies while skipping vendored go.mod
 * files, most-recent-first histories in application settings, and mapping scratch files to
 * modules. Each test checks the edge cases of one rule.
 */
package com.selradex.vgo;

import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.vgo.configuration.VgoEnvironmentVariable;
import com.selradex.vgo.configuration.VgoSettings;
import com.selradex.vgo.imports.VgoScratchFileService;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplaceDirective;
import com.selradex.vgo.project.VgoDependencyImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.io.JsonReaderEx;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on, where a job's own test takes one path only.
 */
public class RulesTest extends VgoTestCase {
  @Test
  public void goListEntriesNeedAPathAndAVersionUnlessMain() {
    // One stream of four values: a dependency with a Replace and an unrelated Time object, a main
    // module without a version, an entry with neither Version nor Main, and a JSON array.
    JsonReaderEx reader = new JsonReaderEx("{\"Path\":\"a\",\"Version\":\"v1\",\"Dir\":\"/x\",\"Replace\":{\"Path\":\"./b\",\"Dir\":\"/b\"},\"Time\":{\"y\":1}}" +
                                           "{\"Path\":\"m\",\"Main\":true}{\"Path\":\"n\",\"Dir\":\"/n\"}[1]");
    // Lenient mode lets the reader take several top-level values one after another.
    reader.setLenient(true);
    Pair<VgoDependencyImpl, Boolean> dependency = VgoModuleInfoProvider.readDependency(reader);
    // The flag is false for a non-main entry, and Dir stays /x even though the Replace has its own
    // Dir.
    assertEquals("a v1 /x false", dependency.first.getImportPath() + " " + dependency.first.getVersion() + " " +
                                  dependency.first.getDirPath() + " " + dependency.second);
    Pair<VgoDependencyImpl, Boolean> main = VgoModuleInfoProvider.readDependency(reader);
    // The main module has an empty version, hence the two spaces, and its flag is true.
    assertEquals("m  true", main.first.getImportPath() + " " + main.first.getVersion() + " " + main.second);
    // The entry with no version that is not main yields null, and so does the trailing array.
    assertNull(VgoModuleInfoProvider.readDependency(reader));
    assertNull(VgoModuleInfoProvider.readDependency(reader));
  }

  @Test
  public void unclosedBlocksEndAtTheNextDirectiveAndSpecsWithoutVersionStay() {
    // The require block is never closed, and its only spec has no version.
    write("go.mod", "module example.com/app\n\nrequire (\n\texample.com/a\n\nreplace example.com/a => ./a\n");
    open();
    PsiFile file = PsiManager.getInstance(myProject).findFile(file("go.mod"));
    List<VgoModuleSpec> specs = ModLanguageTest.find(file, VgoModuleSpec.class);
    assertEquals("example.com/a", specs.get(0).getIdentifier().getText());
    assertNull(specs.get(0).getModuleVersion());
    // The replace after the unclosed block still parses as its own directive, though an error is
    // reported.
    assertEquals(1, ModLanguageTest.find(file, VgoReplaceDirective.class).size());
    assertFalse(ModLanguageTest.find(file, PsiErrorElement.class).isEmpty());
  }

  @Test
  public void importPathsMatchDependenciesByWholeSegmentsAndSkipVendoredGoMods() {
    writeApp(true);
    write("vendor/example.com/dep/go.mod", "module example.com/dep\n");
    write("vendor/example.com/dep/x.go", "package dep\n");
    open();
    GoImportResolver resolver = ExtensionPointName.<GoImportResolver>create("com.selradex.importResolver").getExtensionList().get(0);
    ResolveState state = ResolveState.initial().put(GoPsiImplUtil.CONTEXT, PsiManager.getInstance(myProject).findFile(file("main.go")));
    // example.com/depx begins with the text example.com/dep but not with a whole path segment of
    // it, so no package is found.
    Collection<GoPackage> packages = resolver.resolve("example.com/depx", myProject, null, state);
    assertTrue(packages.isEmpty());
    // The go.mod under vendor is skipped, so the vendored file's module root is the project root.
    assertEquals(file(""), VgoUtil.findParentModuleRoot(GlobalSearchScope.allScope(myProject), module(), file("vendor/example.com/dep/x.go")));
    assertFalse(VgoUtil.isVgoModule(module(), file("vendor/example.com/dep")));
  }

  @Test
  public void historiesKeepKnownValuesMostRecentFirst() throws Exception {
    open();
    VgoSettings settings = VgoSettings.getInstance();
    settings.addExecutablePath("a");
    settings.addExecutablePath("b");
    settings.addExecutablePath("a");
    // Adding a again moves it to the front, and the empty path is not recorded, giving a then b.
    settings.addExecutablePath("");
    assertEquals(List.of("a", "b"), settings.getExecutablePaths());
    // GOSUMDB, whose value is empty, and OTHER are expected to get no history.
    settings.addEnvironmentVars(Map.of("GOPROXY", "p1", "GOSUMDB", "", "OTHER", "x"));
    settings.addEnvironmentVars(Map.of("GOPROXY", "p2"));
    // p2 was added last, so it comes first.
    assertEquals(List.of("p2", "p1"), settings.getEnvironmentVariableValues("GOPROXY"));
    assertTrue(settings.getEnvironmentVariableValues("GOSUMDB").isEmpty());
    assertTrue(settings.getEnvironmentVariableValues("OTHER").isEmpty());

    // Without an SDK five variable names are known; an SDK whose VERSION reads go1.12 narrows the
    // list to GOPROXY.
    assertEquals(5, VgoEnvironmentVariable.getKnownVariableNames(myProject).size());
    File sdk = myTemp.newFolder("go1.12");
    Files.writeString(new File(sdk, "VERSION").toPath(), "go1.12");
    GoSdkService.getInstance(myProject).setSdk(GoSdk.fromHomePath(sdk.getPath()));
    assertEquals(List.of("GOPROXY"), VgoEnvironmentVariable.getKnownVariableNames(myProject));
  }

  @Test
  public void aScratchDirectoryTakesTheModuleOfAFileBeneathIt() throws Exception {
    File scratch = new File(System.getProperty("idea.scratch.path"), "dir/s.go");
    scratch.getParentFile().mkdirs();
    Files.writeString(scratch.toPath(), "package main\n");
    open();
    VgoScratchFileService service = VgoScratchFileService.getInstance(myProject);
    // The mapping is set on the file, yet the import path is asked of its parent directory.
    service.mapToModule(file(scratch.getPath()), "example.com/app");
    assertEquals("example.com/app", service.getImportPath(file(scratch.getParent())));
    // Mapping to null removes the module, so no import path is left.
    service.mapToModule(file(scratch.getPath()), null);
    assertNull(service.getImportPath(file(scratch.getPath())));
  }
}
