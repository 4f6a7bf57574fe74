// Stand-in for the IntelliJ Platform class FileDocumentManager: one Document per file, loaded from disk, written back through the VFS on save.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one Document per file in a map that is never pruned, reloads unmodified documents after
 * VFS content changes and writes modified ones back on save. Unlike the platform, it decodes every
 * file as UTF-8 and keeps line separators as found, where the platform converts them to \n.
 */
public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private final Map<VirtualFile, Document> myDocuments = new ConcurrentHashMap<>();

  private FileDocumentManager() {
    VirtualFileManager.getInstance().addAsyncFileListener(this::reloadChangedDocuments, Disposer.newDisposable());
  }

  @NotNull
  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  @Nullable
  public Document getDocument(@NotNull VirtualFile file) {
    if (file.isDirectory() || !file.isValid() || file.getFileType().isBinary()) return null;
    return myDocuments.computeIfAbsent(file, f -> new Document(loadText(f)));
  }

  @Nullable
  public Document getCachedDocument(@NotNull VirtualFile file) {
    return myDocuments.get(file);
  }

  @Nullable
  public VirtualFile getFile(@NotNull Document document) {
    for (Map.Entry<VirtualFile, Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    return null;
  }

  public void saveDocument(@NotNull Document document) {
    VirtualFile file = getFile(document);
    if (file == null || !file.isValid() || !document.isModified()) return;
    try {
      document.setModified(false);
      file.setBinaryContent(document.getText().getBytes(file.getCharset()));
    }
    catch (IOException e) {
      document.setModified(true);
      throw new UncheckedIOException(e);
    }
  }

  public void saveAllDocuments() {
    for (Document document : new ArrayList<>(myDocuments.values())) {
      saveDocument(document);
    }
  }

  @NotNull
  private static String loadText(@NotNull VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Nullable
  private AsyncFileListener.ChangeApplier reloadChangedDocuments(@NotNull List<? extends VFileEvent> events) {
    List<VirtualFile> changed = new ArrayList<>();
    for (VFileEvent event : events) {
      if (event instanceof VFileContentChangeEvent && myDocuments.containsKey(event.getFile())) changed.add(event.getFile());
    }
    if (changed.isEmpty()) return null;
    return new AsyncFileListener.ChangeApplier() {
      @Override
      public void afterVfsChange() {
        for (VirtualFile file : changed) {
          Document document = myDocuments.get(file);
          if (document == null || document.isModified() || !file.isValid()) continue;
          String text = loadText(file);
          if (!text.equals(document.getText())) document.change(text, false);
        }
      }
    };
  }
}
