// Stand-in for the IntelliJ Platform class TextFieldWithBrowseButton: a text field with a browse button beside it.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class TextFieldWithBrowseButton extends JPanel {
  private final JTextField myTextField = new JTextField();
  private final JButton myButton = new JButton("...");

  public TextFieldWithBrowseButton() {
    super(new BorderLayout(2, 0));
    add(myTextField, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
  }

  @NotNull
  public String getText() {
    return myTextField.getText();
  }

  public void setText(@NotNull String text) {
    myTextField.setText(text);
  }
}
