// Stand-in for the IntelliJ Platform class LocalFileSystem: the virtual file system over java.io.File, with refresh.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.impl.PendingWork;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private static final AtomicLong ourStamps = new AtomicLong();
  private final Map<String, LocalVirtualFile> myFiles = new ConcurrentHashMap<>();

  @NotNull
  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  static long nextStamp() {
    return ourStamps.incrementAndGet();
  }

  static long diskStamp(@NotNull File file) {
    try {
      return Files.getLastModifiedTime(file.toPath()).to(TimeUnit.NANOSECONDS);
    }
    catch (IOException e) {
      return 0;
    }
  }

  @NotNull
  static String normalize(@NotNull String path) {
    return Paths.get(path.replace('\\', '/')).toAbsolutePath().normalize().toString().replace('\\', '/');
  }

  @Nullable
  public VirtualFile findFileByPath(@NotNull String path) {
    String normalized = normalize(path);
    LocalVirtualFile file = myFiles.get(normalized);
    if (file != null && file.isValid()) return file;
    File ioFile = new File(normalized);
    if (!ioFile.exists()) return null;
    synchronized (this) {
      file = myFiles.get(normalized);
      if (file == null || !file.isValid()) {
        file = register(normalized, ioFile.isDirectory());
        String parentPath = parentPath(normalized);
        LocalVirtualFile parent = parentPath != null ? myFiles.get(parentPath) : null;
        if (parent != null && parent.myKnownChildren != null) parent.myKnownChildren.add(file.getName());
      }
      return file;
    }
  }

  @Nullable
  public VirtualFile findFileByIoFile(@NotNull File file) {
    return findFileByPath(file.getPath());
  }

  @Nullable
  public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
    String normalized = normalize(path);
    for (String p = normalized; p != null; p = parentPath(p)) {
      LocalVirtualFile known = myFiles.get(p);
      if (known != null && known.isValid()) {
        refreshFiles(List.of(known), false, false, null);
        break;
      }
    }
    return findFileByPath(normalized);
  }

  @Nullable
  public VirtualFile refreshAndFindFileByIoFile(@NotNull File file) {
    return refreshAndFindFileByPath(file.getPath());
  }

  public void refreshIoFiles(@NotNull Iterable<? extends File> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    List<VirtualFile> roots = new ArrayList<>();
    for (File file : files) {
      for (String p = normalize(file.getPath()); p != null; p = parentPath(p)) {
        LocalVirtualFile known = myFiles.get(p);
        if (known != null && known.isValid()) {
          roots.add(known);
          break;
        }
      }
    }
    refreshFiles(roots, async, recursive, onFinish);
  }

  public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files, boolean async, boolean recursive, @Nullable Runnable onFinish) {
    List<VirtualFile> roots = new ArrayList<>();
    files.forEach(roots::add);
    Runnable refresh = () -> {
      List<LocalVirtualFile> toScan = new ArrayList<>();
      for (VirtualFile root : roots) {
        if (!(root instanceof LocalVirtualFile) || !root.isValid()) continue;
        String prefix = root.getPath() + "/";
        for (LocalVirtualFile file : myFiles.values()) {
          if (file == root || recursive && file.getPath().startsWith(prefix)) toScan.add(file);
        }
      }
      refreshNow(toScan);
      if (onFinish != null) onFinish.run();
    };
    // Here an async refresh runs the whole disk scan on the Swing event thread. The IntelliJ
    // Platform scans on a background thread and brings only the finish callback and applied
    // changes to the event thread.
    if (async) {
      SwingUtilities.invokeLater(PendingWork.wrap(refresh));
    }
    else {
      refresh.run();
    }
  }

  void refreshAll(boolean async, @Nullable Runnable onFinish) {
    Runnable refresh = () -> {
      refreshNow(new ArrayList<>(myFiles.values()));
      if (onFinish != null) onFinish.run();
    };
    if (async) {
      SwingUtilities.invokeLater(PendingWork.wrap(refresh));
    }
    else {
      refresh.run();
    }
  }

  private void refreshNow(@NotNull List<LocalVirtualFile> files) {
    files.sort(Comparator.comparing(LocalVirtualFile::getPath));
    List<VFileEvent> events = new ArrayList<>();
    Set<String> deleted = new HashSet<>();
    for (LocalVirtualFile file : files) {
      if (!file.isValid() || isUnder(file.getPath(), deleted)) continue;
      File ioFile = file.getIoFile();
      if (!ioFile.exists()) {
        events.add(new VFileDeleteEvent(file));
        deleted.add(file.getPath());
      }
      else if (!file.isDirectory()) {
        if (diskStamp(ioFile) != file.myDiskStamp || ioFile.length() != file.myDiskLength) {
          events.add(new VFileContentChangeEvent(file));
        }
      }
      else if (file.myKnownChildren != null) {
        String[] names = ioFile.list();
        Set<String> onDisk = new TreeSet<>(names == null ? List.of() : List.of(names));
        for (String name : file.knownChildren()) {
          String path = file.childPath(name);
          if (!onDisk.contains(name) && deleted.add(path)) {
            LocalVirtualFile child = myFiles.get(path);
            events.add(new VFileDeleteEvent(child != null ? child : register(path, false)));
          }
        }
        for (String name : onDisk) {
          if (!file.myKnownChildren.contains(name)) {
            File childIo = new File(ioFile, name);
            String path = file.childPath(name);
            LocalVirtualFile child = myFiles.get(path);
            if (child == null || !child.isValid()) register(path, childIo.isDirectory());
            events.add(new VFileCreateEvent(file, name, childIo.isDirectory()));
          }
        }
      }
    }
    if (events.isEmpty()) return;
    try {
      fireAndApply(events, () -> {
        for (VFileEvent event : events) {
          LocalVirtualFile file = (LocalVirtualFile)(event instanceof VFileCreateEvent ? myFiles.get(event.getPath()) : event.getFile());
          if (event instanceof VFileDeleteEvent) {
            applyDelete(file);
          }
          else if (event instanceof VFileCreateEvent) {
            applyCreate(file);
          }
          else {
            applyContentChange(file);
          }
        }
      });
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static boolean isUnder(@NotNull String path, @NotNull Set<String> ancestors) {
    for (String p = path; p != null; p = parentPath(p)) {
      if (ancestors.contains(p)) return true;
    }
    return false;
  }

  interface IoRunnable {
    void run() throws IOException;
  }

  void fireAndApply(@NotNull List<VFileEvent> events, @NotNull IoRunnable apply) throws IOException {
    VirtualFileManager.getInstance().fireEvents(events, apply);
  }

  @NotNull
  synchronized LocalVirtualFile register(@NotNull String path, boolean directory) {
    LocalVirtualFile file = new LocalVirtualFile(this, path, directory);
    myFiles.put(path, file);
    return file;
  }

  synchronized void forget(@NotNull LocalVirtualFile file) {
    myFiles.remove(file.getPath(), file);
    file.myValid = false;
  }

  synchronized void applyCreate(@NotNull LocalVirtualFile file) {
    file.myValid = true;
    file.snapshotDiskState();
    myFiles.put(file.getPath(), file);
    LocalVirtualFile parent = myFiles.get(parentPath(file.getPath()));
    if (parent != null && parent.myKnownChildren != null) parent.myKnownChildren.add(file.getName());
  }

  synchronized void applyContentChange(@NotNull LocalVirtualFile file) {
    file.snapshotDiskState();
    file.myModificationStamp = nextStamp();
  }

  synchronized void applyDelete(@NotNull LocalVirtualFile file) {
    String prefix = file.getPath() + "/";
    myFiles.values().removeIf(f -> {
      if (f != file && !f.getPath().startsWith(prefix)) return false;
      f.myValid = false;
      return true;
    });
    LocalVirtualFile parent = myFiles.get(parentPath(file.getPath()));
    if (parent != null && parent.myKnownChildren != null) parent.myKnownChildren.remove(file.getName());
  }

  synchronized void applyMove(@NotNull LocalVirtualFile file, @NotNull LocalVirtualFile newParent) {
    String oldPath = file.getPath();
    String newPath = newParent.childPath(file.getName());
    LocalVirtualFile oldParent = myFiles.get(parentPath(oldPath));
    if (oldParent != null && oldParent.myKnownChildren != null) oldParent.myKnownChildren.remove(file.getName());
    for (LocalVirtualFile f : new ArrayList<>(myFiles.values())) {
      if (f == file || f.getPath().startsWith(oldPath + "/")) {
        myFiles.remove(f.getPath(), f);
        f.myPath = newPath + f.getPath().substring(oldPath.length());
        myFiles.put(f.myPath, f);
      }
    }
    if (newParent.myKnownChildren != null) newParent.myKnownChildren.add(file.getName());
  }

  @Nullable
  static String parentPath(@NotNull String path) {
    int slash = path.lastIndexOf('/');
    if (slash < 0 || path.equals("/")) return null;
    return slash == 0 ? "/" : path.substring(0, slash);
  }
}
