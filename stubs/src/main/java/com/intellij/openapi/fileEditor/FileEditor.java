// Stand-in for the IntelliJ Platform class FileEditor: an open editor of a file with the notification panels shown above it (kept as a map, no Swing editor).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class FileEditor extends UserDataHolderBase {
  private final VirtualFile myFile;
  private final Map<Key<?>, JComponent> myNotificationPanels = new LinkedHashMap<>();

  public FileEditor(@NotNull VirtualFile file) {
    myFile = file;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  /**
   * Host side: the panels the editor notification providers gave when the editor opened, keyed by provider key.
   */
  @NotNull
  public Map<Key<?>, JComponent> getNotificationPanels() {
    return myNotificationPanels;
  }

  void setNotificationPanels(@NotNull Map<Key<?>, JComponent> panels) {
    myNotificationPanels.putAll(panels);
  }
}
