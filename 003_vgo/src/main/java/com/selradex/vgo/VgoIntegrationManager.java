/*
 * Keeps Go module status tracking in step with a project setting and with the project's set of Go
 * modules. On project open, after initialization, and again each time the settings topic fires,
 * the component enables or disables the shared VgoIntegrationState. Enabling creates the go.mod
 * absence tracker, a VgoStatusTracker for each Go module, and a bus connection that re-syncs the
 * trackers when Go support or module roots change. Each tracker is wrapped in a
 * VgoIntegrationComponents that acts as the parent disposable of its PSI and file listeners.
 * Closing the project drops the settings subscription and tears everything down.
 */
package com.selradex.vgo;

import com.selradex.project.GoModuleSettings;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.ProjectTopics;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiManager;
import com.intellij.util.SystemProperties;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoIntegrationManager implements ProjectComponent {
  private @NotNull final Project myProject;
  private final VgoIntegrationState myState;
  private MessageBusConnection myVgoIntegrationConnection;
  /**
   * When this system property is true, enableVgoIntegration returns at once and no tracker is ever
   * created.
   */
  private static final String VGO_DISABLE_STATUS_TRACKING = "go.vgo.disable.status.tracking";
  /**
   * The flag is volatile because it is set from test setup but read inside enableVgoIntegration,
   * which may run on other threads.
   */
  private static volatile boolean ourDisableTrackersForTests = false;

  public VgoIntegrationManager(@NotNull Project project) {
    myState = new VgoIntegrationState(project);
    myProject = project;
  }

  @NotNull
  public static VgoIntegrationManager getInstance(@NotNull Project project) {
    return project.getComponent(VgoIntegrationManager.class);
  }

  @Nullable
  public VgoStatusTracker getTracker(@Nullable Module module) {
    // The map is synchronized because this lookup runs outside the state's lock. A null or
    // untracked module yields null.
    VgoIntegrationComponents components = myState.myVgoModules.get(module);
    return components != null ? components.tracker : null;
  }

  @Override
  public void projectOpened() {
    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(
      () -> {
        // The project can be disposed between scheduling this callback and running it.
        if (myProject.isDisposed()) return;

        if (VgoProjectSettings.getInstance(myProject).isIntegrationEnabled()) {
          myState.enableVgoIntegration();
        }
      }
    );
    myVgoIntegrationConnection = myProject.getMessageBus().connect(myProject);
    // The handler re-reads the setting on each message. Enabling twice only refreshes the trackers
    // and does not build a second set.
    myVgoIntegrationConnection.subscribe(VgoProjectSettings.VGO_INTEGRATION_TOPIC, () -> {
      if (VgoProjectSettings.getInstance(myProject).isIntegrationEnabled()) {
        myState.enableVgoIntegration();
      } else {
        myState.disableVgoIntegration();
      }
    });
  }

  @Override
  public void projectClosed() {
    if (myVgoIntegrationConnection != null) {
      myVgoIntegrationConnection.disconnect();
      myVgoIntegrationConnection = null;
    }
    // Disconnecting first means a late settings message can't turn integration back on after this
    // teardown.
    myState.disableVgoIntegration();
  }

  public static void disableTrackersForTests(@NotNull Disposable disposable) {
    ourDisableTrackersForTests = true;
    // The flag is reset when the disposable is disposed, which limits it to the scope of one test.
    Disposer.register(disposable, () -> ourDisableTrackersForTests = false);
  }

  private static class VgoIntegrationState {
    private @NotNull final Project myProject;
    private final Map<Module, VgoIntegrationComponents> myVgoModules;
    private VgoModFileIsAbsentNotificationManager myModFilesTracker;
    private MessageBusConnection myModulesTrackingConnection;

    private VgoIntegrationState(@NotNull Project project) {
      myVgoModules = Collections.synchronizedMap(new HashMap<>());
      myProject = project;
    }

    public synchronized void enableVgoIntegration() {
      // The project's state, the system property and the test flag each short-circuit enabling,
      // and none of them touches existing state.
      if (myProject.isDisposed() ||
          SystemProperties.getBooleanProperty(VGO_DISABLE_STATUS_TRACKING, false) ||
          ourDisableTrackersForTests) return;
      if (alreadyEnabled()) {
        // The current connection is captured so that the deferred refresh does nothing if that
        // connection has been disposed in the meantime, for example by a later disable.
        MessageBusConnection connection = myModulesTrackingConnection;
        NonUrgentExecutor.getInstance().execute(
          () -> {
            if (!Disposer.isDisposed(connection)) updateTrackedModules();
          });
        return;
      }

      myModFilesTracker = new VgoModFileIsAbsentNotificationManager(myProject);
      myModFilesTracker.trackModFiles();

      Collection<Module> modules = GoSdkUtil.getGoModules(myProject);
      for (Module module : modules) {
        trackModule(module);
      }

      // Assigning this field is what makes alreadyEnabled true, so it happens only after the
      // trackers exist.
      MessageBusConnection connection = myProject.getMessageBus().connect(myProject);
      myModulesTrackingConnection = connection;
      // A toggle of Go support on a single module either tracks that module or disposes its
      // tracker and drops it from the map.
      myModulesTrackingConnection.subscribe(GoModuleSettings.GO_SUPPORT_TOPIC, (module, enabled) -> {
        if (GoSdkService.getInstance(module.getProject()).isGoModule(module)) {
          trackModule(module);
        }
        else {
          untrackModule(module, true);
        }
      });
      myModulesTrackingConnection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
        @Override
        public void rootsChanged(@NotNull ModuleRootEvent event) {
          // Root changes trigger a full reconcile on a background executor, off the thread that
          // delivered the event.
          NonUrgentExecutor.getInstance().execute(
            () -> {
              if (!Disposer.isDisposed(connection)) updateTrackedModules();
            });
        }
      });
    }

    public synchronized void disableVgoIntegration() {
      // Nothing to tear down unless integration is enabled.
      if (!alreadyEnabled()) return;
      if (myModFilesTracker != null) {
        Disposer.dispose(myModFilesTracker);
        myModFilesTracker = null;
      }
      if (myModulesTrackingConnection != null) {
        myModulesTrackingConnection.disconnect();
        myModulesTrackingConnection = null;
      }

      // remove is false here because removing entries while iterating myVgoModules with forEach
      // would break the iteration. The map is cleared in one step afterwards.
      myVgoModules.forEach((m, c) -> untrackModule(m, false));
      myVgoModules.clear();
    }

    /**
     * "Enabled" while the module tracking connection is connected, even with no module tracked.
     */
    private boolean alreadyEnabled() {
      return myModulesTrackingConnection != null;
    }

    private synchronized void trackModule(@NotNull Module module) {
      VgoIntegrationComponents existingComponents = myVgoModules.get(module);
      if (existingComponents != null) {
        // A module that is already tracked only gets a fresh dependency update, so repeated calls
        // never register duplicate listeners.
        existingComponents.tracker.scheduleUpdatingDependenciesOfAllModules();
        return;
      }

      VgoStatusTracker tracker = new VgoStatusTracker(module);
      VgoIntegrationComponents components = new VgoIntegrationComponents(tracker);
      // Using components as the parent disposable means that disposing it in untrackModule
      // detaches both the PSI listener and the file listener.
      PsiManager.getInstance(module.getProject()).addPsiTreeChangeListener(tracker, components);

      VirtualFileManager.getInstance().addAsyncFileListener(tracker, components);
      tracker.scheduleUpdatingDependenciesOfAllModules();

      myVgoModules.put(module, components);
    }

    private synchronized void untrackModule(@NotNull Module module, boolean remove) {
      // With remove false, the entry stays in the map and the caller must clear it, as
      // disableVgoIntegration does.
      VgoIntegrationComponents components = remove ? myVgoModules.remove(module) : myVgoModules.get(module);
      if (components != null) {
        Disposer.dispose(components);
      }
    }

    /**
     * Reconciles the tracked modules with the current Go modules. If {A, B} are tracked and {B, C}
     * are current, A is disposed and removed, B gets an update scheduled, and C is newly tracked.
     */
    private synchronized void updateTrackedModules() {
      Collection<Module> currentModules = GoSdkUtil.getGoModules(myProject);
      Set<Module> currentModulesSet = new HashSet<>(currentModules);
      ContainerUtil.filter(myVgoModules, m -> isNotCurrent(currentModulesSet, m))
        .forEach((module, components) -> untrackModule(module, true));

      for (Module module : currentModulesSet) {
        VgoIntegrationComponents components = myVgoModules.get(module);
        if (components == null) trackModule(module);
        else components.tracker.scheduleUpdatingDependenciesOfAllModules();
      }
    }

    private static boolean isNotCurrent(Set currentModulesSet, Module module) {
      return !currentModulesSet.contains(module);
    }
  }

  private static class VgoIntegrationComponents implements Disposable {
    public final VgoStatusTracker tracker;

    private VgoIntegrationComponents(@NotNull VgoStatusTracker tracker) {
      this.tracker = tracker;
    }

    /**
     * The body is empty. Disposal matters because it cascades to the listeners registered with
     * this object as their parent.
     */
    @Override
    public void dispose() {
    }
  }
}
