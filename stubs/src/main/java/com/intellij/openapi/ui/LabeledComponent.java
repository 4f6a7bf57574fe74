// Stand-in for the IntelliJ Platform class LabeledComponent: a panel holding a component and its label.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class LabeledComponent<Comp extends JComponent> extends JPanel {
  private final Comp myComponent;

  private LabeledComponent(@NotNull Comp component, @NotNull String text, @NotNull String labelConstraints) {
    super(new BorderLayout(5, 2));
    myComponent = component;
    // A plain JLabel here, so an ampersand mnemonic marker in the text shows as typed; the
    // platform's LabeledComponent turns it into a mnemonic.
    JLabel label = new JLabel(text);
    label.setLabelFor(component);
    add(label, labelConstraints);
    add(component, BorderLayout.CENTER);
  }

  @NotNull
  public static <Comp extends JComponent> LabeledComponent<Comp> create(@NotNull Comp component,
                                                                        @NotNull String text,
                                                                        @NotNull String labelConstraints) {
    return new LabeledComponent<>(component, text, labelConstraints);
  }

  @NotNull
  public Comp getComponent() {
    return myComponent;
  }
}
