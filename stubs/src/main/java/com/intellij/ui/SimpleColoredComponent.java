// Stand-in for the IntelliJ Platform class SimpleColoredComponent: paints text fragments, each with its own attributes.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

/**
 * Only text is painted: each fragment uses the component font in its own style, with its own
 * foreground colour or else the component's. Fragments run left to right from a fixed 2-pixel pad.
 * The platform class can also paint an icon, which this stub cannot.
 */
public class SimpleColoredComponent extends JComponent {
  private final List<String> myFragments = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
  private final List<Boolean> myMainText = new ArrayList<>();

  public SimpleColoredComponent() {
    setFont(UIManager.getFont("Label.font"));
    setOpaque(true);
  }

  public final void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
    append(fragment, attributes, true);
  }

  public final void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes, boolean isMainText) {
    myFragments.add(fragment);
    myAttributes.add(attributes);
    myMainText.add(isMainText);
    revalidate();
    repaint();
  }

  public void clear() {
    myFragments.clear();
    myAttributes.clear();
    myMainText.clear();
    revalidate();
    repaint();
  }

  @Override
  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) {
      return super.getPreferredSize();
    }
    Insets insets = getInsets();
    int width = 0;
    int height = getFontMetrics(getFont()).getHeight();
    for (int i = 0; i < myFragments.size(); i++) {
      FontMetrics metrics = getFontMetrics(fragmentFont(i));
      width += metrics.stringWidth(myFragments.get(i));
      height = Math.max(height, metrics.getHeight());
    }
    return new Dimension(width + insets.left + insets.right + 4, height + insets.top + insets.bottom);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    Insets insets = getInsets();
    int x = insets.left + 2;
    for (int i = 0; i < myFragments.size(); i++) {
      Font font = fragmentFont(i);
      FontMetrics metrics = g.getFontMetrics(font);
      Color color = myAttributes.get(i).getFgColor();
      g.setFont(font);
      g.setColor(color != null ? color : getForeground());
      g.drawString(myFragments.get(i), x, insets.top + (getHeight() - insets.top - insets.bottom - metrics.getHeight()) / 2 + metrics.getAscent());
      x += metrics.stringWidth(myFragments.get(i));
    }
  }

  @NotNull
  private Font fragmentFont(int index) {
    return getFont().deriveFont(myAttributes.get(index).getStyle());
  }
}
