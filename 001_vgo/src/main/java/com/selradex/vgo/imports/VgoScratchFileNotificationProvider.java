/*
 * Shows an editor banner on Go scratch files, when vgo integration is on, that lets the user
 * choose which vgo module's import path the scratch file belongs to. The provider builds the
 * panel. The panel fills a combo box with the sorted import paths of the registered modules and
 * preselects the path stored by VgoScratchFileService. On each change it stores the new mapping,
 * bumps the modules registry's modification count, drops PSI caches and restarts highlighting for
 * the file.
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
import com.intellij.ui.ComboboxSpeedSearch;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.EditorNotifications;
import com.intellij.util.ArrayUtil;

import java.util.Collection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoScratchFileNotificationProvider extends EditorNotifications.Provider<EditorNotificationPanel> {
  /**
   * Identifies this provider's panel to EditorNotifications.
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
    VgoProjectSettings vgoSettings = VgoProjectSettings.getInstance(project);
    // All three conditions must hold, otherwise no banner is shown.
    if (vgoSettings.isIntegrationEnabled() &&
        FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE) &&
        ScratchUtil.isScratch(file)) {
      return new GoModulesEditorNotificationPanel(file, project);
    }
    return null;
  }

  private static final class GoModulesEditorNotificationPanel extends EditorNotificationPanel {
    private GoModulesEditorNotificationPanel(@NotNull VirtualFile file, @NotNull Project project) {
      super(EditorColors.GUTTER_BACKGROUND);
      setText(GoBundle.message("go.modules.scratch.file.notification.text"));
      String[] importPaths = getImportPaths(project);
      ComboBox<String> comboBox = new ComboBox<String>(importPaths);
      comboBox.setMinLength(100);
      myLinksPanel.add(comboBox);
      // The stored mapping, if any, becomes the initial selection; the listener below is not yet
      // attached, so this does not trigger remapping.
      String mappedImportPath = VgoScratchFileService.getInstance(project).getImportPath(file);
      if (mappedImportPath != null) {
        comboBox.setSelectedItem(mappedImportPath);
      }
      // Adds type-to-search over the combo box items.
      new ComboboxSpeedSearch(comboBox);
      comboBox.addActionListener(e -> {
        String importPath = (String)comboBox.getSelectedItem();
        VgoScratchFileService service = VgoScratchFileService.getInstance(project);
        // Skips all work when the selection equals the stored mapping, so the forced selection
        // below costs nothing for files that are already mapped.
        if (!StringUtil.equals(importPath, service.getImportPath(file))) {
          service.mapToModule(file, importPath);
          // Resolution must be redone after remapping: caches are invalidated first, then
          // highlighting for the file is restarted.
          dropCaches(project);
          PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          if (psiFile != null) {
            DaemonCodeAnalyzer.getInstance(project).restart(psiFile);
          }
        }
      });
      // Selecting the current index fires the action listener. This maps the file to the first
      // sorted import path if it has no stored mapping among them.
      comboBox.setSelectedIndex(comboBox.getSelectedIndex());
    }

    private static String[] getImportPaths(@NotNull Project project) {
      Collection<VgoModule> modules = VgoModulesRegistry.getInstance(project).getModules();
      // Duplicate import paths are kept; with no modules the array is empty and the combo box has
      // nothing to select.
      return StreamEx.of(modules)
                     .map(VgoDependency::getImportPath)
                     .sorted()
                     .toArray(ArrayUtil.EMPTY_STRING_ARRAY);
    }

    private static void dropCaches(@NotNull Project project) {
      VgoModulesRegistry.getInstance(project).incModificationCount();
      // Runs later on the write thread, so the PSI caches are dropped after the action listener
      // has returned.
      ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> PsiManager.getInstance(project).dropPsiCaches());
    }
  }
}
