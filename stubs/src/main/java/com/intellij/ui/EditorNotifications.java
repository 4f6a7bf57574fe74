// Stand-in for the IntelliJ Platform class EditorNotifications: asks every registered provider for the panel to show above a file editor.
package com.intellij.ui;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.w3c.dom.Element;

public final class EditorNotifications {
  private EditorNotifications() {
  }

  /**
   * Host side: called when a file editor opens; gives the panels of the providers that offer one,
   * keyed by provider key, in registration order.
   */
  @NotNull
  public static Map<Key<?>, JComponent> createNotificationPanels(@NotNull VirtualFile file,
                                                                 @NotNull FileEditor editor,
                                                                 @NotNull Project project) {
    Map<Key<?>, JComponent> panels = new LinkedHashMap<>();
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.editorNotificationProvider")) {
      Provider<?> provider = PluginManagerCore.newInstance(element.getAttribute("implementation"), project);
      JComponent panel = provider.createNotificationPanel(file, editor, project);
      if (panel != null) {
        panels.put(provider.getKey(), panel);
      }
    }
    return panels;
  }

  public abstract static class Provider<T extends JComponent> {
    @NotNull
    public abstract Key<T> getKey();

    @Nullable
    public abstract T createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor fileEditor, @NotNull Project project);
  }
}
