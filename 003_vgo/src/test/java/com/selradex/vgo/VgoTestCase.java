/*
 * Base for tests that open a directory as a project through Main. Each test gets a fresh temporary
 * folder that holds the host's config and scratch directories and an app directory. A test writes
 * Go module files into app with write, writeApp or localModule, then calls open to load it as
 * myProject. Helpers query that project, change its settings on the event thread and then wait for
 * idle, and search Swing component trees. After every test, tearDownHost hands myProject to
 * Main.quit.
 */
package com.selradex.vgo;

import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Opens projects through the stand-in host the way the launcher does, on modules the test writes.
 */
public abstract class VgoTestCase {
  /**
   * A new folder is made for each test and removed after it, so config, scratches and app are
   * never shared between tests.
   */
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  protected File myDir;
  protected Project myProject;

  @BeforeClass
  public static void setUpHeadless() {
    // AWT reads this property when its toolkit first starts, so it is set once per class, before
    // any test builds Swing components.
    System.setProperty("java.awt.headless", "true");
  }

  @Before
  public void setUpHost() throws IOException {
    // These point the host's config and scratch paths into this test's folder, before open is
    // called later in the test.
    System.setProperty("idea.config.path", myTemp.newFolder("config").getPath());
    System.setProperty("idea.scratch.path", myTemp.newFolder("scratches").getPath());
    myDir = myTemp.newFolder("app");
  }

  @After
  public void tearDownHost() {
    Main.quit(myProject);
  }

  protected void write(String path, String text) {
    try {
      // The path is relative to myDir and normalized, so write("dep/sub/sub.go", ...) first
      // creates dep/sub; an existing file is overwritten as UTF-8.
      Path file = myDir.toPath().resolve(path).normalize();
      Files.createDirectories(file.getParent());
      Files.writeString(file, text);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  protected String read(String path) throws IOException {
    return Files.readString(myDir.toPath().resolve(path));
  }

  /**
   * The module of the jobs: example.com/app with a local dependency example.com/dep in dep/.
   */
  protected void writeApp(boolean integration) {
    write("go.mod", "module example.com/app\n\ngo 1.19\n\nrequire example.com/dep v1.0.0\n\nreplace example.com/dep => ./dep\n");
    write("dep/go.mod", "module example.com/dep\n\ngo 1.19\n");
    write("dep/dep.go", "package dep\n\nfunc F() {}\n");
    write("dep/sub/sub.go", "package sub\n");
    write("main.go", "package main\n\nimport \"example.com/dep\"\n\nfunc main() { dep.F() }\n");
    // Only with integration is .idea/VgoProject.json written, with integrationEnabled true and
    // GOPROXY set to off.
    if (integration) write(".idea/VgoProject.json", "{\"integrationEnabled\": true, \"environment\": {\"GOPROXY\": \"off\"}}");
  }

  /**
   * A module of its own in dir, that go.mod replaces path with.
   */
  protected String localModule(String path, String dir) {
    write(dir + "/go.mod", "module " + path + "\n");
    // Only the replace line is returned, and the caller puts it into the main go.mod:
    // localModule("example.com/x", "x") writes x/go.mod and returns "replace example.com/x => ./x"
    // plus a newline.
    return "replace " + path + " => ./" + dir + "\n";
  }

  protected Project open() {
    myProject = Main.openProject(myDir.getPath());
    return myProject;
  }

  protected void close() {
    ProjectManager.getInstance().closeProject(myProject);
    // Waiting for idle lets pending work finish before the test goes on. Clearing myProject then
    // keeps tearDownHost from getting the closed project.
    Main.waitForIdle();
    myProject = null;
  }

  protected Module module() {
    // Gives the first module only; with no modules the array index throws.
    return ModuleManager.getInstance(myProject).getModules()[0];
  }

  protected VirtualFile file(String path) {
    // Refreshing finds files written through java.nio since the last scan. The result is null when
    // nothing is at the path, and file("") gives myDir itself.
    return LocalFileSystem.getInstance().refreshAndFindFileByPath(myDir.toPath().resolve(path).normalize().toString());
  }

  protected VgoModule vgoModule(String importPath) {
    for (VgoModule module : VgoModulesRegistry.getInstance(myProject).getModules()) {
      // Linear search in which the first match wins; null means no module has that import path.
      if (module.getImportPath().equals(importPath)) return module;
    }
    return null;
  }

  protected void setIntegration(boolean enabled) {
    edt(() -> VgoProjectSettings.getInstance(myProject).setIntegrationEnabled(enabled));
    // Waiting lets whatever reacts to the setting change finish before the caller asserts.
    Main.waitForIdle();
  }

  /**
   * Creates dir/go.mod through the VFS, so the listeners hear of it.
   */
  protected void createFile(VirtualFile parent, String dir, String goMod) {
    try {
      WriteAction.run(() -> {
        VirtualFile directory = parent.findChild(dir) != null ? parent.findChild(dir) : parent.createChildDirectory(this, dir);
        directory.createChildData(this, "go.mod").setBinaryContent(goMod.getBytes(StandardCharsets.UTF_8));
      });
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  protected static void collect(Component component, List<Component> result) {
    // Walks depth first with each parent before its children, so find returns the first match in
    // that order.
    result.add(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) collect(child, result);
    }
  }

  protected static <T> T find(List<Component> components, Class<T> aClass) {
    return aClass.cast(components.stream().filter(aClass::isInstance).findFirst().orElse(null));
  }

  protected static <T> T find(Component component, Class<T> aClass) {
    List<Component> components = new ArrayList<>();
    collect(component, components);
    return find(components, aClass);
  }

  protected static void edt(Runnable runnable) {
    ApplicationManager.getApplication().invokeAndWait(runnable);
  }
}
