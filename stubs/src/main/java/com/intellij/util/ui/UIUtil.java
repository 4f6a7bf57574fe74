// Stand-in for the IntelliJ Platform class UIUtil: drops the action and item listeners of a component tree.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

import org.jetbrains.annotations.Nullable;

public final class UIUtil {
  private UIUtil() {
  }

  public static void dispose(@Nullable Component component) {
    if (component instanceof AbstractButton) {
      AbstractButton button = (AbstractButton)component;
      for (ActionListener listener : button.getActionListeners()) {
        button.removeActionListener(listener);
      }
      for (ItemListener listener : button.getItemListeners()) {
        button.removeItemListener(listener);
      }
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        dispose(child);
      }
    }
  }
}
