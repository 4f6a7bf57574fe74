/*
 * Shows an editor banner on Go scratch files, but only when the module integration is enabled for
 * the project. The banner lets the user pick which registered module's import path the scratch
 * file belongs to. The panel fills a combo box from the module registry and preselects the path
 * already stored in VgoScratchFileService. On a change it stores the new path, bumps the registry
 * modification count, drops PSI caches and restarts highlighting of that file so references
 * resolve against the chosen module.
 */
package com.selradex.vgo.imports;

import com.selradex.GoFileType;
import com.selradex.i18n.GoBundle;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.VgoDependency;
import com.selradex.vgo.project.VgoModule;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.intellij.util.ArrayUtil;

import java.util.Collection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoScratchFileNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> {

  /**
   * One static key, so EditorNotifications can find and replace the panel this provider made
   * earlier for the same editor.
   */
  @NotNull private static final Key<EditorNotificationPanel> KEY = Key.create("VgoScratchFileNotificationProvider.KEY");

  @NotNull
  @Override
  public Key<EditorNotificationPanel> getKey() {
    return KEY;
  }

  @Nullable
  @Override
  public EditorNotificationPanel createNotificationPanel(@NotNull VirtualFile file, @NotNull FileEditor editor, @NotNull Project project) {
    // Both checks run before the scratch check, and a null return means no banner is shown.
    boolean enabled = VgoProjectSettings.getInstance(project).isIntegrationEnabled();
    boolean supportedFileType = FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE);
    if (!enabled || !supportedFileType) return null;

    if (ScratchUtil.isScratch(file)) {
      return new GoModulesEditorNotificationPanel(file, project);
    }
    return null;
  }

  /**
   * A new panel, with its own combo box and listener, is built for each editor that shows the
   * banner.
   */
  private final static class GoModulesEditorNotificationPanel extends EditorNotificationPanel {

    private GoModulesEditorNotificationPanel(@NotNull VirtualFile file, @NotNull Project project) {
      super(EditorColors.GUTTER_BACKGROUND);
      setText(GoBundle.message("go.modules.scratch.file.notification.text"));

      // The order of choices follows the registry's collection, and an empty registry gives an
      // empty combo box.
      String[] importPaths = getImportPaths(project);
      ComboBox<String> comboBox = new ComboBox<>(importPaths);
      myLinksPanel.add(comboBox);
      // With no stored path, the Swing combo box keeps its default selection, which is the first
      // import path when there is one.
      String mappedImportPath = VgoScratchFileService.getInstance(project).getImportPath(file);
      if (mappedImportPath != null) {
        comboBox.setSelectedItem(mappedImportPath);
      }
      comboBox.addActionListener(e -> {
        String importPath = (String)comboBox.getSelectedItem();
        VgoScratchFileService service = VgoScratchFileService.getInstance(project);
        // Stored and chosen paths are compared null-safely, so picking the path already stored
        // does nothing. If nothing is stored yet, the first path differs from null and gets
        // mapped. With an empty box, both values are null and nothing happens.
        if (!StringUtil.equals(importPath, service.getImportPath(file))) {
          service.mapToModule(file, importPath);
          // Caches are dropped before the restart so the new analysis does not reuse resolution
          // results from the old mapping.
          dropCaches(project);
          PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          if (psiFile != null) {
            DaemonCodeAnalyzer.getInstance(project).restart(psiFile);
          }
        }
      });
      // re-select the current item so the listener maps the file to the initially selected module
      comboBox.setSelectedIndex(comboBox.getSelectedIndex());
    }

    /**
     * Each module contributes its own import path, taken through the VgoDependency accessor.
     */
    private static String[] getImportPaths(@NotNull Project project) {
      Collection<VgoModule> modules = VgoModulesRegistry.getInstance(project).getModules();
      return StreamEx.of(modules).map(VgoDependency::getImportPath).toArray(ArrayUtil.EMPTY_STRING_ARRAY);
    }

    private static void dropCaches(@NotNull Project project) {
      // Bumping the count invalidates any cached value that depends on the registry's modification
      // count.
      VgoModulesRegistry.getInstance(project).incModificationCount();
      // The PSI cache drop is queued on the write thread, so it runs after the listener has
      // returned.
      ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> PsiManager.getInstance(project).dropPsiCaches());
    }
  }
}
