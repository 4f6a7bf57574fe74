/*
 * Integration tests for import resolution with vgo integration. Imports resolve to dependency
 * directories, vendored copies or the SDK's source tree. Package versions come from the owning
 * dependency. Scratch files get their Go module from a combo box in an editor notification panel.
 * Each test writes a project, opens it and queries the first registered import resolver with a
 * context element. It then turns integration off to check that the resolver steps back.
 */
package com.selradex.vgo;

import com.selradex.documentation.GoDocumentationPackageVersionProvider;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.imports.GoImportReferenceSet;
import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.sdk.GoSdkService;
import com.selradex.vgo.imports.VgoScratchFileService;
import com.selradex.vgo.imports.VgoSyncDependencyFix;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.ui.EditorNotifications;
import com.intellij.util.ThreeState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.junit.Test;

import static org.junit.Assert.*;

public class ImportResolutionTest extends VgoTestCase {
  /**
   * First registered import resolver, which these tests treat as the vgo one.
   */
  private final GoImportResolver myResolver = ExtensionPointName.<GoImportResolver>create("com.selradex.importResolver").getExtensionList().get(0);

  @Test
  public void importsResolveThroughDependenciesVendorAndSdk() {
    writeApp(true);
    open();
    PsiFile main = psiFile("main.go");
    // example.com/dep/sub maps to the local dep/sub directory, and fmt maps to src/fmt under the
    // SDK home.
    assertEquals(List.of(file("dep/sub")), directories(resolve("example.com/dep/sub", main)));
    assertEquals(List.of(new File(GoSdkService.getInstance(myProject).getSdk(null).getHomePath(), "src/fmt").getPath()),
                 List.of(directories(resolve("fmt", main)).get(0).getPath()));

    // One reference per path segment: example.com resolves to nothing, while dep and dep/sub
    // resolve to the local directories.
    FileReference[] references = new GoImportReferenceSet("example.com/dep/sub", main, 0).getAllReferences();
    assertEquals(0, references[0].multiResolve(false).length);
    assertEquals(file("dep"), resolved(references[1].multiResolve(false)));
    assertEquals(file("dep/sub"), resolved(references[2].multiResolve(false)));
    // With integration on, neither canonical nor relative import paths are supported.
    assertEquals(ThreeState.NO, myResolver.supportsCanonicalImportPath(myProject, module()));
    assertEquals(ThreeState.NO, myResolver.supportsRelativeImportPaths(myProject, module()));
    // The quick fixes for an unresolved import start with the sync fix.
    assertTrue(myResolver.getUnresolvedQuickFixes((com.selradex.psi.impl.imports.GoImportReference)references[2]).get(0) instanceof VgoSyncDependencyFix);

    // Once a vendored copy exists and the VFS is refreshed, the vendored directory is returned
    // instead of the dependency's.
    write("vendor/example.com/dep/dep.go", "package dep\n");
    VfsUtil.markDirtyAndRefresh(false, true, true, file(""));
    assertEquals(List.of(file("vendor/example.com/dep")), directories(resolve("example.com/dep", main)));

    setIntegration(false);
    // With integration off, the resolver returns null, canonical support becomes unsure, and no
    // quick fixes are offered.
    assertNull(resolve("example.com/dep", main));
    assertEquals(ThreeState.UNSURE, myResolver.supportsCanonicalImportPath(myProject, module()));
    assertNull(myResolver.getUnresolvedQuickFixes((com.selradex.psi.impl.imports.GoImportReference)references[2]));
  }

  @Test
  public void packageVersionComesFromTheDependency() {
    writeApp(true);
    // dep is replaced by ../dep outside the project. Both the replacement directory and its
    // vendored copy must report the required version v1.0.0.
    write("go.mod", "module example.com/app\n\nrequire example.com/dep v1.0.0\n\nreplace example.com/dep => ../dep\n");
    write("../dep/go.mod", "module example.com/dep\n");
    write("vendor/example.com/dep/dep.go", "package dep\n");
    open();
    assertEquals("v1.0.0", version("../dep"));
    assertEquals("v1.0.0", version("vendor/example.com/dep"));
    setIntegration(false);
    // Without integration no version is known.
    assertNull(version("../dep"));
  }

  @Test
  public void scratchFilesPickTheirModuleWhileOpen() throws Exception {
    writeApp(true);
    // The scratch file sits in the directory given by idea.scratch.path, next to a non-Go scratch
    // file.
    File scratch = new File(System.getProperty("idea.scratch.path"), "scratch.go");
    Files.writeString(scratch.toPath(), "package main\n\nimport \"example.com/dep/sub\"\n");
    Files.writeString(new File(scratch.getParentFile(), "notes.txt").toPath(), "x\n");
    open();
    VirtualFile file = file(scratch.getPath());
    // Neither a regular project file nor a non-Go scratch file gets a notification panel.
    assertTrue(panels(file("main.go")).isEmpty());
    assertTrue(panels(file(new File(scratch.getParentFile(), "notes.txt").getPath())).isEmpty());

    List<JComponent> panels = panels(file);
    ComboBox<?> comboBox = find(panels.get(0), ComboBox.class);
    assertEquals(2, comboBox.getItemCount());
    // Choosing example.com/dep makes it the dependency the scratch file is resolved in.
    edt(() -> comboBox.setSelectedItem("example.com/dep"));
    Main.waitForIdle();
    assertEquals("example.com/dep", VgoUtil.findModuleAndDependencyOfFile(myProject, file).first.getImportPath());
    String second = (String)comboBox.getItemAt(1);
    edt(() -> comboBox.setSelectedItem(second));
    // A freshly created panel must show the stored choice, which the scratch service keeps per
    // file.
    List<JComponent> rebuilt = new ArrayList<>();
    edt(() -> rebuilt.addAll(EditorNotifications.createNotificationPanels(file, FileEditorManager.getInstance(myProject).openFile(file, false)[0], myProject).values()));
    assertEquals(second, find(rebuilt.get(0), ComboBox.class).getSelectedItem());
    assertEquals(second, VgoScratchFileService.getInstance(myProject).getImportPath(file));
    // After switching to the app module, the scratch file's import resolves as it does in main.go.
    edt(() -> comboBox.setSelectedItem("example.com/app"));
    Main.waitForIdle();
    assertEquals(List.of(file("dep/sub")), directories(resolve("example.com/dep/sub", psiFile(file.getPath()))));

    // Closing the editor makes the service forget the chosen module.
    edt(() -> FileEditorManager.getInstance(myProject).closeFile(file));
    assertNull(VgoScratchFileService.getInstance(myProject).getImportPath(file));
  }

  private PsiFile psiFile(String path) {
    return PsiManager.getInstance(myProject).findFile(file(path));
  }

  private Collection<GoPackage> resolve(String importPath, PsiElement context) {
    return myResolver.resolve(importPath, myProject, null, ResolveState.initial().put(GoPsiImplUtil.CONTEXT, context));
  }

  /**
   * Flattens the directories of all resolved packages in order; a null collection is not handled
   * here.
   */
  private static List<VirtualFile> directories(Collection<GoPackage> packages) {
    List<VirtualFile> directories = new ArrayList<>();
    packages.forEach(goPackage -> directories.addAll(goPackage.getDirectories()));
    return directories;
  }

  private static VirtualFile resolved(ResolveResult[] results) {
    // Exactly one result is required, and its element must be a directory.
    assertEquals(1, results.length);
    return ((PsiDirectory)results[0].getElement()).getVirtualFile();
  }

  private String version(String path) {
    PsiDirectory directory = PsiManager.getInstance(myProject).findDirectory(file(path));
    // Uses the first package found in the directory and asks for its version the way documentation
    // shows it.
    return GoDocumentationPackageVersionProvider.getPackageVersion(GoPackage.in(directory, module()).iterator().next());
  }

  private List<JComponent> panels(VirtualFile file) {
    List<JComponent> panels = new ArrayList<>();
    // Opens the file and gathers the notification panels of every editor opened for it.
    edt(() -> {
      for (FileEditor editor : FileEditorManager.getInstance(myProject).openFile(file, true)) {
        panels.addAll(editor.getNotificationPanels().values());
      }
    });
    Main.waitForIdle();
    return panels;
  }
}
