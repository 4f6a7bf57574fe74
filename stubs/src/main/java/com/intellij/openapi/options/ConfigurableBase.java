// Stand-in for the IntelliJ Platform class ConfigurableBase: a Configurable that delegates to a ConfigurableUi over a settings object.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConfigurableBase<UI extends ConfigurableUi<S>, S> implements Configurable {
  @NotNull private final String myId;
  @NotNull private final String myDisplayName;
  @Nullable private UI myUi;

  /**
   * The help topic is dropped here, while the IntelliJ Platform class keeps it and returns it from
   * getHelpTopic.
   */
  protected ConfigurableBase(@NotNull String id, @NotNull String displayName, @Nullable String helpTopic) {
    myId = id;
    myDisplayName = displayName;
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return myDisplayName;
  }

  @NotNull
  protected abstract S getSettings();

  protected abstract UI createUi();

  @NotNull
  @Override
  public JComponent createComponent() {
    if (myUi == null) {
      myUi = createUi();
    }
    return myUi.getComponent();
  }

  @Override
  public void reset() {
    if (myUi != null) {
      myUi.reset(getSettings());
    }
  }

  @Override
  public boolean isModified() {
    return myUi != null && myUi.isModified(getSettings());
  }

  @Override
  public void apply() {
    if (myUi != null) {
      myUi.apply(getSettings());
    }
  }

  @Override
  public void disposeUIResources() {
    UI ui = myUi;
    myUi = null;
    if (ui instanceof Disposable) {
      Disposer.dispose((Disposable)ui);
    }
  }
}
