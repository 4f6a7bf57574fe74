// Stand-in for the IntelliJ Platform class EditorNotificationPanel: a bar above an editor with a text and a row of links.
package com.intellij.ui;

import com.intellij.openapi.editor.colors.ColorKey;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class EditorNotificationPanel extends JPanel {
  private final JLabel myLabel = new JLabel();
  protected final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

  public EditorNotificationPanel(@NotNull ColorKey backgroundColorKey) {
    super(new BorderLayout());
    add(myLabel, BorderLayout.CENTER);
    add(myLinksPanel, BorderLayout.EAST);
  }

  public void setText(@NotNull String text) {
    myLabel.setText(text);
  }
}
