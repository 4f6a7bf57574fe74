// Stand-in for the IntelliJ Platform class JBCheckBox: a plain Swing check box.
package com.intellij.ui.components;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.Nullable;

public class JBCheckBox extends JCheckBox {
  public JBCheckBox(@Nullable String text, boolean selected) {
    super(text, selected);
  }
}
