/*
 * Application service whose counter rises once for each batch of file system events that holds at
 * least one directory creation, deletion or move, so cached values that depend on directory layout
 * can use it as their modification tracker.
 */
package com.selradex.vendor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the creations, deletions and moves of directories.
 */
@Service
public final class GoDirectoryStructureModificationTracker implements ModificationTracker {
  @NotNull private final AtomicLong myModificationCount = new AtomicLong();

  public GoDirectoryStructureModificationTracker() {
    // The application is the parent disposable, so the listener lives as long as the application.
    VirtualFileManager.getInstance().addAsyncFileListener(events -> {
      // Returning on the first match means a batch with many directory events still counts once; a
      // batch with none returns null and changes nothing.
      for (VFileEvent event : events) {
        if (isDirectoryEvent(event)) {
          return new AsyncFileListener.ChangeApplier() {
            @Override
            public void afterVfsChange() {
              // Runs after the events are applied, so the new count is visible only once the
              // directories have changed.
              myModificationCount.incrementAndGet();
            }
          };
        }
      }
      return null;
    }, ApplicationManager.getApplication());
  }

  @NotNull
  public static GoDirectoryStructureModificationTracker getInstance() {
    return ApplicationManager.getApplication().getService(GoDirectoryStructureModificationTracker.class);
  }

  private static boolean isDirectoryEvent(@NotNull VFileEvent event) {
    if (event instanceof VFileCreateEvent) return ((VFileCreateEvent)event).isDirectory();
    // A create event is asked directly, since the file does not exist yet; delete and move events
    // still refer to an existing file.
    return (event instanceof VFileDeleteEvent || event instanceof VFileMoveEvent) && event.getFile().isDirectory();
  }

  @Override
  public long getModificationCount() {
    return myModificationCount.get();
  }
}
