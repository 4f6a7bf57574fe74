// Stand-in for the IntelliJ Platform class ShowSettingsUtil: shows one settings page in a dialog, applied on OK.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One static instance here; on the IntelliJ Platform, ShowSettingsUtil is abstract and getInstance
 * looks it up as an application service.
 */
public final class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  @NotNull
  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
    try {
      JComponent component = configurable.createComponent();
      configurable.reset();
      SettingsDialog dialog = new SettingsDialog(project, configurable.getDisplayName(), component);
      if (dialog.showAndGet()) {
        configurable.apply();
        return true;
      }
      return false;
    }
    finally {
      configurable.disposeUIResources();
    }
  }

  private static final class SettingsDialog extends DialogWrapper {
    @Nullable private final JComponent myComponent;

    private SettingsDialog(@Nullable Project project, @NotNull String title, @Nullable JComponent component) {
      super(project);
      myComponent = component;
      setTitle(title);
      init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      return myComponent;
    }
  }
}
