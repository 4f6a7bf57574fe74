// Stand-in for the IntelliJ Platform class FormBuilder: lays out labelled rows of components in a panel.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;

  private FormBuilder() {
  }

  @NotNull
  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  @NotNull
  public FormBuilder addComponent(@NotNull JComponent component) {
    return addComponent(component, 4);
  }

  @NotNull
  public FormBuilder addComponent(@NotNull JComponent component, int topInset) {
    myPanel.add(component, constraints(0, 2, 1.0, topInset));
    myRow++;
    return this;
  }

  @NotNull
  public FormBuilder addLabeledComponent(@NotNull String labelText, @NotNull JComponent component) {
    JLabel label = new JLabel(labelText);
    label.setLabelFor(component);
    myPanel.add(label, constraints(0, 1, 0.0, 4));
    myPanel.add(component, constraints(1, 1, 1.0, 4));
    myRow++;
    return this;
  }

  @NotNull
  public JPanel getPanel() {
    return myPanel;
  }

  @NotNull
  private GridBagConstraints constraints(int column, int width, double weightX, int topInset) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = column;
    c.gridy = myRow;
    c.gridwidth = width;
    c.weightx = weightX;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(topInset, column == 0 ? 0 : 8, 0, 0);
    return c;
  }
}
