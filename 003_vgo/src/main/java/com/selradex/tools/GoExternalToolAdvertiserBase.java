/*
 * Starts and stops a file listener whose lifetime is a Disposable registered under the project.
 * stop disposes it early; otherwise project disposal does. Both methods are synchronized, and each
 * does nothing when already in that state.
 */
package com.selradex.tools;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands every applied batch of file events to {@link #after}, on the dispatch thread, between
 * {@link #start} and {@link #stop}.
 */
public abstract class GoExternalToolAdvertiserBase implements GoExternalToolAdvertiser {
  @NotNull protected final Project myProject;
  @Nullable private Disposable myListenerDisposable;

  protected GoExternalToolAdvertiserBase(@NotNull Project project) {
    myProject = project;
  }

  public abstract void after(@NotNull List<? extends VFileEvent> events);

  @Override
  public synchronized void start() {
    // A repeated start adds no second listener.
    if (myListenerDisposable != null) return;
    Disposable disposable = Disposer.newDisposable();
    // Registering under the project removes the listener when the project is disposed, even if
    // stop is never called.
    Disposer.register(myProject, disposable);
    myListenerDisposable = disposable;
    VirtualFileManager.getInstance().addAsyncFileListener(events -> new AsyncFileListener.ChangeApplier() {
      @Override
      public void afterVfsChange() {
        // Runs after the VFS has applied the batch, and on the dispatch thread, so subclasses can
        // update UI.
        ApplicationManager.getApplication().invokeLater(() -> after(events));
      }
    }, disposable);
  }

  @Override
  public synchronized void stop() {
    Disposable disposable = myListenerDisposable;
    if (disposable != null) {
      // Cleared before disposal, so a later start builds a fresh listener.
      myListenerDisposable = null;
      Disposer.dispose(disposable);
    }
  }
}
