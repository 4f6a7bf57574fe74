/*
 * Integration tests for the vgo Go tool actions, run against a temporary project using the
 * project's Go SDK. Each test writes files, opens the project, then triggers an action, an
 * inspection or a notification action. It then checks the resulting go.mod text, vendor files and
 * registry state. Main.waitForIdle follows each trigger so that queued work finishes before
 * checking. The helpers run go env through GoExecutor, build install-package notifications from
 * the first import resolver and click their actions, and lay out a file-based module proxy.
 */
package com.selradex.vgo;

import com.selradex.psi.impl.imports.GoImportResolver;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.util.GoExecutor;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.imports.VgoSyncDependencyFix;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoRequireDirective;
import com.selradex.vgo.project.VgoModule;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.execution.OutputListener;
import com.intellij.idea.Main;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.psi.PsiManager;
import com.intellij.ui.components.JBList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class GoToolsTest extends VgoTestCase {
  @Test
  public void tidyActionDropsUnneededRequiresAndVendorsWhenAVendorDirectoryExists() throws IOException {
    writeApp(true);
    // Adds a require for a module that nothing imports, plus a local module for it, so tidy has
    // something to drop.
    write("go.mod", read("go.mod") + "require example.com/unused v1.0.0\n" + localModule("example.com/unused", "unused"));
    open();
    // Before tidy the unused module's directory is a known dependency of the app module; after
    // tidy the registry must have forgotten it.
    assertNotNull(vgoModule("example.com/app").findDependencyAt(file("unused").getPath()));
    assertTrue(Main.performAction(myProject, "Vgo.Tidy", "go.mod"));
    Main.waitForIdle();
    assertFalse(read("go.mod").contains("require example.com/unused"));
    assertNull(vgoModule("example.com/app").findDependencyAt(file("unused").getPath()));
    // With no vendor directory, tidy must not vendor.
    assertFalse(new File(myDir, "vendor/modules.txt").exists());

    // A vendor directory with a placeholder file, looked up through file() so the IDE sees it,
    // makes the next tidy vendor the dependencies too.
    write("vendor/keep", "");
    file("vendor");
    assertTrue(Main.performAction(myProject, "Vgo.Tidy", "go.mod"));
    Main.waitForIdle();
    assertTrue(new File(myDir, "vendor/example.com/dep/dep.go").exists());
    // The action is expected to be unavailable on a Go source file, so performAction reports
    // false.
    assertFalse(Main.performAction(myProject, "Vgo.Tidy", "main.go"));
  }

  @Test
  public void unusedRequiresAreReportedWithTheSyncFix() throws IOException {
    writeApp(true);
    // Four requires: one on a single line and three in a block, one of which is marked indirect.
    write("go.mod", read("go.mod") + "require example.com/single v1.0.0\n" +
                    "require (\n\texample.com/block v1.0.0\n\texample.com/ind v1.0.0 // indirect\n\texample.com/nested v1.0.0\n)\n" +
                    localModule("example.com/single", "single") + localModule("example.com/block", "block") +
                    localModule("example.com/ind", "ind") + localModule("example.com/nested", "nesteddep"));
    // A nested Go module imports example.com/nested. The app's own require of it must still be
    // reported, since use from another Go module does not count for this go.mod.
    write("nested/go.mod", "module example.com/app/nested\n\nrequire example.com/nested v1.0.0\n\nreplace example.com/nested => ../nesteddep\n");
    write("nested/n.go", "package nested\n\nimport _ \"example.com/nested/sub\"\n");
    open();
    // Takes the first registered local inspection, which this test expects to be the unused
    // dependency check.
    LocalInspectionTool inspection = ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getExtensionList().get(0);
    List<ProblemDescriptor> problems = inspection.processFile(PsiManager.getInstance(myProject).findFile(file("go.mod")), true);
    List<String> reported = new ArrayList<>();
    for (ProblemDescriptor problem : problems) {
      assertEquals("Unused dependency", problem.getDescriptionTemplate());
      assertEquals(ProblemHighlightType.LIKE_UNUSED_SYMBOL, problem.getHighlightType());
      assertTrue(problem.getFixes()[0] instanceof VgoSyncDependencyFix);
      // Records each flagged element's PSI interface and text. A one-line require is flagged
      // whole, while an entry in a block is flagged as its module spec only.
      reported.add(problem.getPsiElement().getClass().getInterfaces()[0].getSimpleName() + " " + problem.getPsiElement().getText());
    }
    // The indirect entry must not appear, and the order follows the file.
    assertEquals(List.of(VgoRequireDirective.class.getSimpleName() + " require example.com/single v1.0.0",
                         VgoModuleSpec.class.getSimpleName() + " example.com/block v1.0.0",
                         VgoModuleSpec.class.getSimpleName() + " example.com/nested v1.0.0"), reported);

    // Applying the fix of the first problem, the one-line require, must remove that require from
    // go.mod.
    edt(() -> problems.get(0).getFixes()[0].applyFix(myProject, problems.get(0)));
    Main.waitForIdle();
    assertFalse(read("go.mod").contains("example.com/single v1.0.0"));
  }

  @Test
  public void installActionsRunGoGetInTheChosenModules() throws IOException {
    // A local file proxy serving one version of example.com/lib lets go get run without the
    // network.
    String proxy = writeProxy("example.com/lib", "v1.0.0");
    write("go.mod", "module example.com/solo\n\ngo 1.19\n");
    // Integration is on and the environment points go at that proxy with the checksum database
    // off.
    write(".idea/VgoProject.json", "{\"integrationEnabled\": true, \"environment\": {\"GOPROXY\": \"" + proxy + "\", \"GOSUMDB\": \"off\"}}");
    open();
    // With a single Go module the notification offers Add to module directly, with no chooser.
    click(installActions("example.com/lib"), "Add to module");
    assertTrue(read("go.mod").contains("require example.com/lib v1.0.0"));

    // A second Go module is written on disk and a third is created through the IDE, so the chooser
    // should list all three.
    write("b/go.mod", "module example.com/b\n\ngo 1.19\n");
    edt(() -> createFile(file(""), "a", "module example.com/a\n\ngo 1.19\n"));
    Main.waitForIdle();
    List<String> listed = new ArrayList<>();
    // The test dialog records the listed modules and checks that OK with nothing selected keeps
    // the dialog open. It then selects the first entry, example.com/a, and confirms.
    Object previous = TestDialogManager.setTestDialog(dialog -> {
      JBList<?> list = find(dialog.getContentPanel(), JBList.class);
      for (int i = 0; i < list.getModel().getSize(); i++) listed.add(((VgoModule)list.getModel().getElementAt(i)).getImportPath());
      dialog.doOKAction();
      assertFalse(dialog.isOK());
      list.setSelectedIndex(0);
      dialog.doOKAction();
    });
    try {
      List<NotificationAction> actions = installActions("example.com/lib");
      // With several Go modules the action gains an ellipsis and opens the chooser, and Add to
      // GOPATH is offered too.
      assertEquals(List.of("Add to module...", "Add to GOPATH"), texts(actions));
      click(actions, "Add to module...");
    }
    finally {
      // Restores the previous test dialog even when an assertion above fails.
      TestDialogManager.setTestDialog((java.util.function.Consumer<DialogWrapper>)previous);
    }
    // Expected in import path order, not in the order the modules were created.
    assertEquals(List.of("example.com/a", "example.com/b", "example.com/solo"), listed);
    assertTrue(read("a/go.mod").contains("require example.com/lib v1.0.0"));
    assertFalse(read("b/go.mod").contains("example.com/lib"));

    setIntegration(false);
    // With integration off the resolver offers no install actions, returning null.
    assertNull(installActions("example.com/lib"));
  }

  @Test
  public void goRunsGetTheModulesEnvironment() throws IOException {
    writeApp(true);
    // GOFLAGS and GOPROXY come from the project settings, and a vendor/modules.txt is present.
    write(".idea/VgoProject.json", "{\"integrationEnabled\": true, \"environment\": {\"GOPROXY\": \"off\", \"GOFLAGS\": \"-mod=readonly -v\"}}");
    write("vendor/modules.txt", "");
    open();
    // go env prints GO111MODULE, GOFLAGS and GOPROXY one per line. GO111MODULE is forced on, and
    // with this SDK the configured flags pass through unchanged.
    assertEquals("on\n-mod=readonly -v\noff\n", goEnv());

    // A fake SDK home reporting go1.13, whose bin/go links to the real binary, changes only the
    // version the plugin sees.
    File sdk = myTemp.newFolder("go1.13");
    Files.writeString(new File(sdk, "VERSION").toPath(), "go1.13");
    new File(sdk, "bin").mkdir();
    Files.createSymbolicLink(new File(sdk, "bin/go").toPath(), new File(GoSdkService.getInstance(myProject).getSdk(null).getHomePath(), "bin/go").toPath());
    GoSdkService.getInstance(myProject).setSdk(GoSdk.fromHomePath(sdk.getPath()));
    // With that version and a vendor directory, the -mod=readonly from settings is replaced by
    // -mod=vendor, placed after the other flags.
    assertEquals("on\n-v -mod=vendor\noff\n", goEnv());
    edt(() -> VgoProjectSettings.getInstance(myProject).setAutoVendoringMode(false));
    // With auto-vendoring off, -mod is still rewritten but left empty.
    assertEquals("on\n-v -mod=\noff\n", goEnv());

    setIntegration(false);
    // With integration off, the configured environment is no longer applied.
    assertNotEquals("on\n-mod=readonly -v\noff\n", goEnv());
  }

  private String goEnv() {
    OutputListener output = new OutputListener();
    // Runs go env in the project directory through the project's executor, so the module
    // environment applies; the callback asserts the run succeeded.
    GoExecutor.in(myProject, module()).withParameters("env", "GO111MODULE", "GOFLAGS", "GOPROXY").withWorkDirectory(myDir.getPath())
      .withProcessListener(output).executeWithProgress(false, false, success -> assertTrue(success));
    Main.waitForIdle();
    return output.getOutput().getStdout();
  }

  private List<NotificationAction> installActions(String importPath) {
    Notification notification = new Notification("test", "Cannot find package", importPath, NotificationType.ERROR, null);
    // Uses the first registered import resolver.
    GoImportResolver resolver = ExtensionPointName.<GoImportResolver>create("com.selradex.importResolver").getExtensionList().get(0);
    List<NotificationAction> actions = resolver.getInstallPackageActions(importPath, myProject, notification);
    // A null action list adds nothing, but the notification is still shown and null is returned to
    // the caller.
    if (actions != null) actions.forEach(notification::addAction);
    notification.notify(myProject);
    return actions;
  }

  private void click(List<NotificationAction> actions, String text) {
    // Checks that the action exists before clicking it, then waits so the work it starts finishes.
    assertTrue(texts(actions).contains(text));
    Main.clickNotification(myProject, NotificationsManager.getNotificationsManager().getShownNotifications().size(), text);
    Main.waitForIdle();
  }

  private static List<String> texts(List<NotificationAction> actions) {
    List<String> texts = new ArrayList<>();
    actions.forEach(action -> texts.add(action.getTemplateText()));
    return texts;
  }

  /**
   * A module proxy in a directory, as GOPROXY=file://... reads it.
   */
  private String writeProxy(String path, String version) throws IOException {
    // Layout read by a file proxy: <proxy>/<path>/@v holds list, .info, .mod and .zip per version,
    // e.g. proxy/example.com/lib/@v/v1.0.0.zip.
    File dir = new File(myTemp.newFolder("proxy"), path + "/@v");
    dir.mkdirs();
    String goMod = "module " + path + "\n";
    Files.writeString(new File(dir, "list").toPath(), version + "\n");
    Files.writeString(new File(dir, version + ".info").toPath(), "{\"Version\":\"" + version + "\",\"Time\":\"2020-01-01T00:00:00Z\"}");
    Files.writeString(new File(dir, version + ".mod").toPath(), goMod);
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, version + ".zip")))) {
      for (Map.Entry<String, String> entry : Map.of("go.mod", goMod, "lib.go", "package lib\n").entrySet()) {
        zip.putNextEntry(new ZipEntry(path + "@" + version + "/" + entry.getKey()));
        zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
      }
    }
    // Returns the proxy root as a file URL for GOPROXY, not the @v directory.
    return "file://" + new File(myTemp.getRoot(), "proxy").getPath();
  }
}
