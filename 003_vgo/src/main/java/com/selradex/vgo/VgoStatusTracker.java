/*
 * Keeps this module's record of Go module dependencies in step with its go.mod files, and writes
 * edited go.mod documents to disk. prepareChange sorts VFS events into two cases. Creates,
 * deletes, moves or copies under the module's content trigger a full rescan of the module. Content
 * changes to a go.mod trigger a refresh of that one file. Both cases go through one keyed
 * scheduler: it cancels the earlier indicator for the same key and queues the work on a pooled
 * merging queue, so a burst of events runs once per key. PSI changes to error-free go.mod trees
 * queue a delayed save, and the save's content change comes back through prepareChange.
 */
package com.selradex.vgo;

import com.selradex.vendor.GoVendoringUtil;
import com.selradex.vgo.mod.psi.VgoFile;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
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
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.util.PsiTreeUtil;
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

public class VgoStatusTracker extends PsiTreeChangeAdapter implements AsyncFileListener {
  private static final Logger LOG = Logger.getInstance(VgoStatusTracker.class);
  @NotNull private final Module myModule;
  @NotNull private final ModuleRootManager myModuleRootManager;
  @NotNull private final FileDocumentManager myFileDocumentManager;
  @NotNull private final MergingUpdateQueue mySaveDocumentQueue;
  @NotNull private final MergingUpdateQueue myUpdateDependenciesQueue;
  /**
   * Holds the indicator of the newest request for each task key, which is a go.mod path or the
   * all-modules key; replacing an entry cancels the run it held.
   */
  @NotNull private final Map<String, ProgressIndicatorEx> myProgressIndicators = new ConcurrentHashMap<>();

  /**
   * Every full rescan uses this one key, so repeated rescans merge and cancel each other instead
   * of piling up.
   */
  private static final String ALL_MODULES_UPDATE_DEPENDENCIES_TASK = "go.vgo.all.modules.status.task";

  public VgoStatusTracker(@NotNull Module module) {
    myModule = module;
    myModuleRootManager = ModuleRootManager.getInstance(module);
    myFileDocumentManager = FileDocumentManager.getInstance();
    // Waits 2000 ms and restarts the timer on each add, so a file is saved only after two seconds
    // without further edits; the work runs on the Swing thread.
    mySaveDocumentQueue = new MergingUpdateQueue("Save files to disk", 2000, true, null, module.getProject(), null,
                                                 Alarm.ThreadToUse.SWING_THREAD)
      .setRestartTimerOnAdd(true);
    // Waits 1000 ms with the same restart rule, on a pooled thread, because a full rescan blocks
    // its thread until the registry is updated.
    myUpdateDependenciesQueue = new MergingUpdateQueue("Collect go modules dependencies", 1000, true, null,
                                                       module.getProject(), null,
                                                       Alarm.ThreadToUse.POOLED_THREAD)
      .setRestartTimerOnAdd(true);
    // In headless mode, pass-through runs each queued update at once instead of waiting for the
    // timer.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      myUpdateDependenciesQueue.setPassThrough(true);
    }
  }

  @Nullable
  @Override
  public ChangeApplier prepareChange(@NotNull List<? extends VFileEvent> events) {
    // Returning null asks for no work after the change.
    if (myModule.isDisposed()) return null;

    // A structural event outranks per-file handling: one full rescan covers every go.mod, so the
    // content-change loop below is skipped for the whole batch.
    if (ContainerUtil.or(events, e -> affectsMyModule(e))) {
      return new ChangeApplier() {
        @Override
        public void afterVfsChange() {
          scheduleUpdatingDependenciesOfAllModules();
        }
      };
    }

    // A set, so a go.mod changed several times in one batch is refreshed once.
    Set<VirtualFile> filesToHandle = new HashSet<>();
    for (VFileEvent event : events) {
      ProgressManager.checkCanceled();
      VirtualFile file = event.getFile();
      if (event instanceof VFileContentChangeEvent && VgoUtil.isGoModFile(file) && isFromMyModule(file)) {
        filesToHandle.add(file);
      }
    }
    return filesToHandle.isEmpty()
           ? null
           : new ChangeApplier() {
             @Override
             public void afterVfsChange() {
               // The module can be disposed between the prepare and apply phases, so this is
               // checked again.
               if (myModule.isDisposed()) return;
               for (VirtualFile file : filesToHandle) {
                 scheduleUpdatingDependencies(file);
               }
             }
           };
  }

  /**
   * For create and delete it checks the parent directory rather than the event's file. A move
   * counts if either side is in the module, so files leaving or entering both cause a rescan. A
   * copy counts only by its target.
   */
  private boolean affectsMyModule(@NotNull VFileEvent event) {
    return event instanceof VFileDeleteEvent && isFromMyModule(((VFileDeleteEvent)event).getFile().getParent())
           || event instanceof VFileMoveEvent && (isFromMyModule(((VFileMoveEvent)event).getOldParent())
                                                  || isFromMyModule(((VFileMoveEvent)event).getNewParent()))
           || event instanceof VFileCopyEvent && (isFromMyModule(((VFileCopyEvent)event).getNewParent()))
           || event instanceof VFileCreateEvent && isFromMyModule(((VFileCreateEvent)event).getParent());
  }

  private boolean isFromMyModule(@Nullable VirtualFile virtualFile) {
     // Membership comes from the module's root file index; a null file, such as the parent of a
     // root, counts as outside.
     return virtualFile != null && myModuleRootManager.getFileIndex().isInContent(virtualFile);
  }

  public void scheduleUpdatingDependenciesOfAllModules() {
    scheduleUpdatingDependencies(ALL_MODULES_UPDATE_DEPENDENCIES_TASK, this::updateDependenciesOfAllModules);
  }

  /**
   * Keyed by path, so repeated changes to one go.mod cancel and merge while different go.mod files
   * update on their own. The callback checks disposal again because it runs later, and registers
   * the result against the go.mod's directory.
   */
  public void scheduleUpdatingDependencies(@NotNull VirtualFile goModFile) {
    scheduleUpdatingDependencies(goModFile.getPath(),
                                 indicator -> VgoModuleInfoProvider.getInstance().getInfo(goModFile, myModule, indicator,
                                                                                          vgoModule -> {
                                                                                            Project project = myModule.getProject();
                                                                                            if (myModule.isDisposed() || project.isDisposed()) {
                                                                                              return;
                                                                                            }
                                                                                            VgoModulesRegistry.getInstance(project)
                                                                                              .updateModule(myModule, vgoModule,
                                                                                                            goModFile.getParent());
                                                                                          }));
  }

  /**
   * Example: two changes to the same go.mod within a second. Put cancels indicator A and stores B;
   * the queue then keeps only the newer Update with the equal key, rejects A (cancelling it again)
   * and runs B with its own indicator.
   */
  private void scheduleUpdatingDependencies(@NotNull String taskKey, @NotNull Consumer<ProgressIndicatorEx> updater) {
    ProgressIndicatorEx progressIndicator = new ProgressIndicatorBase();
    ProgressIndicatorEx alreadyRunProcess = myProgressIndicators.put(taskKey, progressIndicator);
    if (alreadyRunProcess != null) {
      alreadyRunProcess.cancel();
    }

    myUpdateDependenciesQueue.queue(new Update(taskKey) {
      @Override
      public void run() {
        // Skips the work if a newer request or a rejection has already cancelled this indicator.
        if (!myModule.isDisposed() && !progressIndicator.isCanceled()) {
          updater.accept(progressIndicator);
        }
      }

      @Override
      public void setRejected() {
        progressIndicator.cancel();
      }
    });
  }

  /**
   * Finds every go.mod in the module's content scope, leaving out vendored ones. It asks for info
   * on each file, waits for all the answers, then replaces the registry's modules for this module
   * in one call.
   */
  private void updateDependenciesOfAllModules(@NotNull ProgressIndicatorEx indicator) {
    Project project = myModule.getProject();
    if (myModule.isDisposed() || project.isDisposed()) {
      return;
    }

    // Starts with one permit taken; waitFor below returns only after up is called on the success
    // or error path.
    Semaphore semaphore = new Semaphore(1);
    nonBlockingReadAction(project, () -> {
      Collection<VirtualFile> goModFiles = FilenameIndex.getVirtualFilesByName(project, "go.mod",
                                                                               myModule.getModuleContentScope());
      List<VirtualFile> files = ContainerUtil.filter(goModFiles, f -> f != null && !GoVendoringUtil.isVendoredFile(f, myModule));
      indicator.checkCanceled();
      List<Promise<VgoModule>> promisedModules = new ArrayList<>(files.size());
      for (VirtualFile file : files) {
        indicator.checkCanceled();
        // getInfo reports through a callback; wrapping each answer in a promise lets
        // collectResults wait for all of them.
        AsyncPromise<VgoModule> promisedModule = new AsyncPromise<>();
        promisedModules.add(promisedModule);
        VgoModuleInfoProvider.getInstance().getInfo(file, myModule, indicator, vgoModule -> promisedModule.setResult(vgoModule));
      }
      return promisedModules;
    })
      .thenAsync(promises -> Promises.collectResults(promises))
      .onError(error -> semaphore.up())
      .onSuccess(vgoModules ->
                   ReadAction.run(() -> {
                     if (!project.isDisposed() && !myModule.isDisposed()) {
                       VgoModulesRegistry.getInstance(project)
                         .updateAllModules(myModule, ContainerUtil.filter(vgoModules, Objects::nonNull));
                     }
                     // Released even when the project or module was disposed, so the waiting
                     // thread always goes on.
                     semaphore.up();
                   }));

    // block the queue thread until the registry has been updated or the computation failed
    semaphore.waitFor();
  }

  @NotNull
  private <T> Promise<T> nonBlockingReadAction(@NotNull Project project, @NotNull Computable<T> action) {
    // On the dispatch thread, only headless mode may compute here; it runs synchronously in a
    // blocking read action and returns an already resolved promise.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      LOG.assertTrue(ApplicationManager.getApplication().isHeadlessEnvironment(),
                     "Long blocking read actions are prohibited in non-headless mode");
      return Promises.resolvedPromise(ReadAction.compute(action::compute));
    }
    // Otherwise it runs as a non-blocking read in smart mode, which FilenameIndex lookups need,
    // tied to the module's lifetime and run on the non-urgent executor.
    return ReadAction.nonBlocking(() -> action.compute())
      .inSmartMode(project)
      .expireWith(myModule)
      .submit(NonUrgentExecutor.getInstance());
  }

  @Override
  public void childAdded(@NotNull PsiTreeChangeEvent event) {
    handlePsiEvent(event.getFile());
  }

  @Override
  public void childRemoved(@NotNull PsiTreeChangeEvent event) {
    handlePsiEvent(event.getFile());
  }

  @Override
  public void childReplaced(@NotNull PsiTreeChangeEvent event) {
    handlePsiEvent(event.getFile());
  }

  @Override
  public void childMoved(@NotNull PsiTreeChangeEvent event) {
    handlePsiEvent(event.getFile());
  }
  
  private void handlePsiEvent(PsiFile psiFile) {
    // Only VgoFile trees are handled; light files have no copy on disk, and a file with no
    // document has nothing to save.
    if (!(psiFile instanceof VgoFile)) return;
    VirtualFile file = psiFile.getVirtualFile();
    if (file == null || file instanceof LightVirtualFile) return;
    Document document = myFileDocumentManager.getDocument(file);
    if (document == null) return;
    // Trees with error elements are not saved, so half-typed content does not reach disk and start
    // a refresh from broken text.
    if (isFromMyModule(file) && !PsiTreeUtil.hasErrorElements(psiFile)) {
      // Keyed by path, so many edits to one file merge into one save.
      mySaveDocumentQueue.queue(new Update(file.getPath()) {
        @Override
        public void run() {
          myFileDocumentManager.saveDocument(document);
        }
      });
    }
  }
}
