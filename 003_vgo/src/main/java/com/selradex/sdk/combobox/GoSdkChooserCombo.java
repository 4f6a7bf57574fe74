/*
 * Offers the default project's SDK as the only choice, or no choice when none is found. Returns
 * NULL when nothing is selected.
 */
package com.selradex.sdk.combobox;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.intellij.openapi.project.DefaultProjectFactory;
import com.intellij.openapi.ui.ComboBox;

import java.awt.event.ActionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses the SDK of a new project among the Go SDKs found on this machine.
 */
public class GoSdkChooserCombo extends ComboBox<GoSdk> {
  public GoSdkChooserCombo() {
    // Detection runs once, when the combo is built. SDKs that appear later are not added.
    super(detectSdks());
  }

  @NotNull
  private static GoSdk[] detectSdks() {
    GoSdk sdk = GoSdkService.getInstance(DefaultProjectFactory.getInstance().getDefaultProject()).getSdk(null);
    return sdk != GoSdk.NULL ? new GoSdk[]{sdk} : new GoSdk[0];
  }

  @NotNull
  public GoSdk getSdk() {
    GoSdk sdk = (GoSdk)getSelectedItem();
    // No selection maps to NULL, so callers never get null.
    return sdk != null ? sdk : GoSdk.NULL;
  }

  public void addChangedListener(@NotNull ActionListener listener) {
    addActionListener(listener);
  }
}
