// Stand-in for the IntelliJ Platform class ComboBox: a plain Swing combo box.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox(@NotNull E[] items) {
    super(items);
  }
}
