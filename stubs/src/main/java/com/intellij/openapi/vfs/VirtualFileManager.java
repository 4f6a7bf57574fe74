// Stand-in for the IntelliJ Platform class VirtualFileManager: file listeners, event delivery and asynchronous refresh.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();
  private final List<AsyncFileListener> myListeners = new CopyOnWriteArrayList<>();

  @NotNull
  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public void addAsyncFileListener(@NotNull AsyncFileListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void asyncRefresh(@Nullable Runnable postAction) {
    LocalFileSystem.getInstance().refreshAll(true, postAction);
  }

  /**
   * Runs every step at once on the calling thread; IntelliJ calls prepareChange in a background
   * read action and the appliers inside the write action.
   */
  void fireEvents(@NotNull List<VFileEvent> events, @NotNull LocalFileSystem.IoRunnable apply) throws IOException {
    List<VFileEvent> readOnly = List.copyOf(events);
    List<AsyncFileListener.ChangeApplier> appliers = new ArrayList<>();
    for (AsyncFileListener listener : myListeners) {
      AsyncFileListener.ChangeApplier applier = listener.prepareChange(readOnly);
      if (applier != null) appliers.add(applier);
    }
    for (AsyncFileListener.ChangeApplier applier : appliers) {
      applier.beforeVfsChange();
    }
    apply.run();
    for (AsyncFileListener.ChangeApplier applier : appliers) {
      applier.afterVfsChange();
    }
  }
}
