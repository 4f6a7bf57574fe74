// Stand-in for the IntelliJ Platform class ProjectManager: opens a directory as a project with one module and closes it again.
package com.intellij.openapi.project;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

@Service
public final class ProjectManager {
  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<>();
  private Project myDefaultProject;

  @NotNull
  public static ProjectManager getInstance() {
    return ApplicationManager.getApplication().getService(ProjectManager.class);
  }

  @NotNull
  public Project loadAndOpenProject(@NotNull String dirPath) {
    Path dir = Paths.get(dirPath).toAbsolutePath().normalize();
    VirtualFile root = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.toString());
    if (root != null) VfsUtil.markDirtyAndRefresh(false, true, true, root);
    String name = dir.getFileName().toString();
    Project project = new Project(name, dir.toString());
    // Each opened directory gets exactly one module, named after it, with the directory as its
    // only content root, while the IntelliJ Platform reads the modules from the project's
    // configuration.
    Module module = new Module(project, name, List.of(dir.toString()));
    Disposer.register(project, module);
    ModuleManager.getInstance(project).addModule(module);
    myOpenProjects.add(project);
    Application application = ApplicationManager.getApplication();
    application.invokeAndWait(() -> {
      for (String className : PluginManagerCore.getProjectComponentClasses()) {
        project.getContainer().addComponent(PluginManagerCore.newInstance(className, project));
      }
      for (Object component : project.getContainer().getComponents()) {
        if (component instanceof ProjectComponent) ((ProjectComponent)component).projectOpened();
      }
      StartupManager.getInstance(project).runInitializedActivities();
      for (StartupActivity activity : application.getContainer().<StartupActivity>getExtensions("com.intellij.postStartupActivity")) {
        activity.runActivity(project);
      }
    });
    return project;
  }

  public boolean closeProject(@NotNull Project project) {
    if (!myOpenProjects.remove(project)) return false;
    ApplicationManager.getApplication().invokeAndWait(() -> {
      for (Object component : project.getContainer().getComponents()) {
        if (component instanceof ProjectComponent) ((ProjectComponent)component).projectClosed();
      }
      project.getContainer().save();
      Disposer.dispose(project);
    });
    return true;
  }

  @NotNull
  public synchronized Project getDefaultProject() {
    if (myDefaultProject == null) myDefaultProject = new Project("Default", null);
    return myDefaultProject;
  }
}
