// Stand-in for the IntelliJ Platform class FileEditorManager: the files open in editors of a project; opening and closing are published on the project bus.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Kept in the project's user data rather than as a project service, it holds one plain FileEditor
 * per open file and builds notification panels only once, when the file opens.
 */
public class FileEditorManager {
  private static final Key<FileEditorManager> KEY = Key.create("FileEditorManager");
  private final Project myProject;
  private final Map<VirtualFile, FileEditor> myEditors = new LinkedHashMap<>();

  private FileEditorManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static FileEditorManager getInstance(@NotNull Project project) {
    synchronized (KEY) {
      FileEditorManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new FileEditorManager(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor) {
    FileEditor editor;
    synchronized (myEditors) {
      editor = myEditors.get(file);
      if (editor != null) return new FileEditor[]{editor};
      editor = new FileEditor(file);
      myEditors.put(file, editor);
    }
    editor.setNotificationPanels(EditorNotifications.createNotificationPanels(file, editor, myProject));
    myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file);
    return new FileEditor[]{editor};
  }

  public void closeFile(@NotNull VirtualFile file) {
    FileEditor editor;
    synchronized (myEditors) {
      editor = myEditors.remove(file);
    }
    if (editor != null) {
      myProject.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file);
    }
  }

}
