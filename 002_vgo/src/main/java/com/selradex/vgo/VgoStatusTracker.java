/*
 * Keeps the Go module information of one IDE module current as go.mod files change. Edits to a
 * go.mod document in the module content are saved to disk after a quiet period, and the resulting
 * VFS content change schedules a reload of that one go.mod. Creations, deletions, moves and copies
 * under the content schedule a rescan of every non-vendored go.mod in the module instead. Each
 * reload is queued under a task key with its own progress indicator, so a newer request for the
 * same key cancels the older one. Results are written to VgoModulesRegistry.
 */
package com.selradex.vgo;

import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class VgoStatusTracker implements AsyncFileListener, DocumentListener {
  private static final Logger LOG = Logger.getInstance(VgoStatusTracker.class);

  private final Module myModule;
  private final ModuleRootManager myModuleRootManager;
  private final FileDocumentManager myFileDocumentManager;

  private final MergingUpdateQueue mySaveDocumentQueue;
  private final MergingUpdateQueue myUpdateDependenciesQueue;

  /**
   * Holds the latest indicator per task key, which is a go.mod path or the all-modules key. Each
   * new request replaces the entry so that the previous run can be cancelled.
   */
  private final Map<String, ProgressIndicatorEx> myProgressIndicators;

  private static final String ALL_MODULES_UPDATE_DEPENDENCIES_TASK = "go.vgo.all.modules.status.task";

  public VgoStatusTracker(@NotNull Module module) {
    myProgressIndicators = new ConcurrentHashMap<>();

    myModule = module;
    myModuleRootManager = ModuleRootManager.getInstance(module);
    myFileDocumentManager = FileDocumentManager.getInstance();

    // Runs on the Swing thread with a 2000 ms delay that restarts on every add, so a burst of
    // typing ends in one save after two quiet seconds.
    mySaveDocumentQueue = new MergingUpdateQueue(
      "Save files to disk", 2000, true, null, module.getProject(), null, Alarm.ThreadToUse.SWING_THREAD
    ).setRestartTimerOnAdd(true);

    // Runs on pooled threads 1000 ms after the last request for a key, and requests with the same
    // key are merged.
    myUpdateDependenciesQueue = new MergingUpdateQueue(
      "Collect vgo dependencies", 1000, true, null, module.getProject(), null, Alarm.ThreadToUse.POOLED_THREAD
    ).setRestartTimerOnAdd(true);
    // Pass-through in headless mode runs updates at once instead of after the delay.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      myUpdateDependenciesQueue.setPassThrough(true);
    }
  }

  @Nullable
  @Override
  public ChangeApplier prepareChange(@NotNull List<? extends VFileEvent> events) {
    if (myModule.isDisposed()) return null;

    // Handle file deletion/move/copy/creation that affect the current module
    if (ContainerUtil.or(events, event -> affectsMyModule(event))) {
      return new ChangeApplier() {
        @Override
        public void afterVfsChange() {
          scheduleUpdatingDependenciesOfAllModules();
        }
      };
    }

    Set<VirtualFile> filesToHandle = new HashSet<>();
    for (VFileEvent event : events) {
      ProgressManager.checkCanceled();
      VirtualFile file = event.getFile();

      if (event instanceof VFileContentChangeEvent && VgoUtil.isGoModFile(file) && isFromMyModule(file)) {
        filesToHandle.add(file);
      }
    }

    // Returning null tells the platform there is nothing to apply after the change.
    if (filesToHandle.isEmpty()) return null;
    return new ChangeApplier() {
      @Override
      public void afterVfsChange() {
        if (myModule.isDisposed()) return;

        for (VirtualFile file : filesToHandle) {
          scheduleUpdatingDependencies(file);
        }
      }
    };
  }

  private boolean affectsMyModule(@NotNull VFileEvent event) {
    // A deletion is checked through the deleted file's parent. A move counts when either the old
    // or the new parent lies in the module content.
    return (event instanceof VFileDeleteEvent && isFromMyModule(event.getFile().getParent())) ||
           (event instanceof VFileMoveEvent && (isFromMyModule(((VFileMoveEvent)event).getOldParent()) ||
                                                isFromMyModule(((VFileMoveEvent)event).getNewParent()))) ||
           (event instanceof VFileCopyEvent && isFromMyModule(((VFileCopyEvent)event).getNewParent())) ||
           (event instanceof VFileCreateEvent && isFromMyModule(((VFileCreateEvent)event).getParent()));
  }

  @Override
  public void documentChanged(@NotNull DocumentEvent event) {
    Document document = event.getDocument();
    VirtualFile file = myFileDocumentManager.getFile(document);
    // Documents without a backing file, and in-memory LightVirtualFile ones, are ignored.
    if (file == null || file instanceof LightVirtualFile) return;

    if (VgoUtil.isGoModFile(file) && isFromMyModule(file)) {
      // The update is keyed by file path, so repeated edits of the same go.mod merge into one
      // save. That save produces the content change handled in prepareChange.
      mySaveDocumentQueue.queue(new Update(file.getPath()) {
        @Override
        public void run() {
          myFileDocumentManager.saveDocument(document);
        }
      });
    }
  }

  private boolean isFromMyModule(@Nullable VirtualFile virtualFile) {
    return virtualFile != null && myModuleRootManager.getFileIndex().isInContent(virtualFile);
  }

  public void scheduleUpdatingDependenciesOfAllModules() {
    scheduleUpdatingDependencies(ALL_MODULES_UPDATE_DEPENDENCIES_TASK, this::updateDependenciesOfAllModules);
  }

  public void scheduleUpdatingDependencies(@NotNull VirtualFile goModFile) {
    scheduleUpdatingDependencies(goModFile.getPath(), indicator -> VgoModuleInfoProvider.getInstance().getInfo(
      goModFile, myModule, indicator, vgoModule -> {
        Project project = myModule.getProject();
        if (myModule.isDisposed() || project.isDisposed()) return;

        VgoModulesRegistry.getInstance(project).updateModule(myModule, vgoModule, goModFile.getParent());
      }
    ));
  }

  /**
   * The new indicator is registered and the previous one for the same key is cancelled before
   * queueing, so an older pending or running update stops at its next cancellation check.
   */
  private void scheduleUpdatingDependencies(@NotNull String taskKey, @NotNull Consumer<ProgressIndicatorEx> updater) {
    ProgressIndicatorEx indicator = new ProgressIndicatorBase();
    ProgressIndicatorEx alreadyRunProcess = myProgressIndicators.put(taskKey, indicator);

    if (alreadyRunProcess != null) {
      alreadyRunProcess.cancel();
    }

    myUpdateDependenciesQueue.queue(new Update(taskKey) {
      @Override
      public void run() {
        // Skips the work when a newer request for the same key has already cancelled this
        // indicator.
        if (myModule.isDisposed() || indicator.isCanceled()) return;
        updater.accept(indicator);
      }

      @Override
      public void setRejected() {
        // Called when the queue drops this update in favour of a later one with the same key, so
        // its indicator is cancelled too.
        indicator.cancel();
      }
    });
  }

  private void updateDependenciesOfAllModules(@NotNull ProgressIndicatorEx indicator) {
    Project project = myModule.getProject();
    if (myModule.isDisposed() || project.isDisposed()) return;
    // The pooled thread blocks at waitFor until the error or success handler calls up, which keeps
    // this queued update running until the registry has been updated.
    Semaphore semaphore = new Semaphore(1);

    nonBlockingReadAction(project, () -> {
      // The go.mod files are found by name in the module content scope, and vendored ones are
      // filtered out next.
      Collection<VirtualFile> goModFiles = FilenameIndex.getVirtualFilesByName(project, "go.mod", myModule.getModuleContentScope());
      List<VirtualFile> files = ContainerUtil.filter(goModFiles, file -> file != null && !GoVendoringUtil.isVendoredFile(file, myModule));

      indicator.checkCanceled();

      List<Promise<VgoModule>> promisedModules = new ArrayList<>(files.size());
      for (VirtualFile file : files) {
        indicator.checkCanceled();
        AsyncPromise<VgoModule> promisedModule = new AsyncPromise<>();
        promisedModules.add(promisedModule);
        // Each go.mod gets its own promise, resolved by the provider's consumer with a module or
        // null.
        VgoModuleInfoProvider.getInstance().getInfo(file, myModule, indicator, vgoModule -> promisedModule.setResult(vgoModule));
      }
      return promisedModules;
    }).thenAsync(results -> Promises.collectResults(results))
      .onError(error -> semaphore.up())
      .onSuccess(vgoModules -> ReadAction.run(() -> {
        if (!project.isDisposed() && !myModule.isDisposed()) {
          // Null results from go.mod files whose info could not be read are dropped before the
          // list is passed to the registry.
          VgoModulesRegistry.getInstance(project).updateAllModules(myModule, ContainerUtil.filter(vgoModules, Objects::nonNull));
        }
        semaphore.up();
      }));

    semaphore.waitFor();
  }

  /**
   * Performs non-blocking read action and returns its result as a promise. If called from EDT then blocking read action
   * will be performed and a resolved promise will be returned.
   * The blocking read action will be allowed in case of headless tests.
   */
  @NotNull
  private <T> Promise<T> nonBlockingReadAction(@NotNull Project project, @NotNull Computable<T> action) {
    // On the event dispatch thread only a blocking read is possible, and the assertion limits that
    // to headless runs.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      LOG.assertTrue(
        ApplicationManager.getApplication().isHeadlessEnvironment(),
        "Long blocking read actions are prohibited in non-headless mode"
      );
      return Promises.resolvedPromise(ReadAction.compute(action::compute));
    }
    else {
      // Off the event dispatch thread, the read waits for smart mode, which the FilenameIndex
      // lookup needs, is dropped when the module is disposed, and runs on the non-urgent executor.
      return ReadAction
        .nonBlocking(action::compute)
        .inSmartMode(project)
        .expireWith(myModule)
        .submit(NonUrgentExecutor.getInstance());
    }
  }
}
