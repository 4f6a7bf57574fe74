/*
 * Tests the lifecycle of Go modules tracking: opening a project fills the modules registry from go
 * list, changed or new go.mod files are collected again, the sync action is offered only for
 * go.mod with integration on, integration and Go support start and stop the module tracker, and
 * the diagnostic info reports module counts. isEnabled runs an action's update against a project
 * and file without performing it.
 */
package com.selradex.vgo;

import com.selradex.project.GoModuleSettings;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest extends VgoTestCase {
  @Test
  public void openingFillsTheRegistryFromGoList() {
    writeApp(true);
    open();
    // Opening with integration on starts a tracker for the module.
    assertNotNull(VgoIntegrationManager.getInstance(myProject).getTracker(module()));
    VgoModule app = vgoModule("example.com/app");
    assertEquals(file(""), app.getRoot());
    // The dependency is looked up by its directory path.
    VgoDependency dep = app.findDependencyAt(file("dep").getPath());
    assertEquals("example.com/dep", dep.getImportPath());
    assertEquals("v1.0.0", dep.getVersion());
    assertEquals(file("dep"), dep.getRoot());
  }

  @Test
  public void changedOrCreatedGoModIsCollectedAgain() throws Exception {
    writeApp(true);
    open();
    write("other/go.mod", "module example.com/other\n");
    write("go.mod", "module example.com/app\n\nrequire example.com/other v1.2.0\n\nreplace example.com/other => ./other\n");
    // A recursive refresh from the project root makes the newly written files visible before
    // waiting.
    VfsUtil.markDirtyAndRefresh(false, true, true, file(""));
    Main.waitForIdle();
    assertEquals("v1.2.0", vgoModule("example.com/app").getDependencies().iterator().next().getVersion());

    VirtualFile root = file("");
    // A go.mod created through the virtual file system becomes a module of its own.
    edt(() -> createFile(root, "sub", "module example.com/app/sub\n"));
    Main.waitForIdle();
    assertEquals(file("sub"), vgoModule("example.com/app/sub").getRoot());

    write("lib/go.mod", "module example.com/app/lib\n");
    VfsUtil.markDirtyAndRefresh(false, true, true, file(""));
    Main.waitForIdle();
    assertEquals(file("lib"), vgoModule("example.com/app/lib").getRoot());
  }

  @Test
  public void syncActionCollectsGoModOnlyWithIntegration() {
    writeApp(true);
    open();
    // The registry entry is cleared first, so the later sync has to fill it again.
    VgoModulesRegistry.getInstance(myProject).updateModule(module(), null, file(""));
    assertNull(vgoModule("example.com/app"));
    // The sync action is off for a Go source file.
    assertFalse(isEnabled("Vgo.Sync", "main.go"));
    assertTrue(Main.performAction(myProject, "Vgo.Sync", "go.mod"));
    Main.waitForIdle();
    assertNotNull(vgoModule("example.com/app"));

    setIntegration(false);
    assertFalse(isEnabled("Vgo.Sync", "go.mod"));
  }

  @Test
  public void togglingIntegrationOrGoSupportStartsAndStopsTracking() {
    writeApp(true);
    open();
    setIntegration(false);
    assertNull(VgoIntegrationManager.getInstance(myProject).getTracker(module()));
    setIntegration(true);
    assertNotNull(VgoIntegrationManager.getInstance(myProject).getTracker(module()));

    // Turning Go support off stops tracking; turning it back on starts it again and refills the
    // registry.
    edt(() -> GoModuleSettings.setGoSupportEnabled(module(), false));
    assertNull(VgoIntegrationManager.getInstance(myProject).getTracker(module()));
    edt(() -> GoModuleSettings.setGoSupportEnabled(module(), true));
    Main.waitForIdle();
    assertNotNull(VgoIntegrationManager.getInstance(myProject).getTracker(module()));
    assertNotNull(vgoModule("example.com/app"));

    edt(() -> GoModuleSettings.setGoSupportEnabled(module(), false));
    edt(() -> VgoProjectSettings.getInstance(myProject).setEnvironment(Map.of("GOFLAGS", "-mod=mod")));
    // Integration is off when Go support comes back, so no tracker starts, though the environment
    // changed in between.
    setIntegration(false);
    edt(() -> GoModuleSettings.setGoSupportEnabled(module(), true));
    Main.waitForIdle();
    assertNull(VgoIntegrationManager.getInstance(myProject).getTracker(module()));
  }

  @Test
  public void troubleInfoShowsModulesAndDependencies() {
    writeApp(true);
    open();
    String info = Main.collectInfo(myProject);
    assertTrue(info, info.contains("Go Modules enabled: true\n"));
    // writeApp(true) is expected to give two modules and one dependency.
    assertTrue(info, info.contains("Go Modules count: 2\n"));
    assertTrue(info, info.contains("Go Modules dependencies count: 1\n"));
  }

  /**
   * Builds an event whose data context holds only the project and the file at path, runs the
   * action's update on a clone of its template presentation, and returns true only if the result
   * is both enabled and visible.
   */
  protected boolean isEnabled(String actionId, String path) {
    AnAction action = ActionManager.getInstance().getAction(actionId);
    Map<String, Object> data = Map.of(CommonDataKeys.PROJECT.getName(), myProject, CommonDataKeys.VIRTUAL_FILE.getName(), file(path));
    AnActionEvent event = new AnActionEvent(data::get, action.getTemplatePresentation().clone());
    action.update(event);
    return event.getPresentation().isEnabled() && event.getPresentation().isVisible();
  }
}
