// Stand-in for the IntelliJ Platform class AllIcons: blank placeholder icons.
package com.intellij.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class AllIcons {
  private AllIcons() {
  }

  public static final class FileTypes {
    /**
     * Paints nothing in a 16 by 16 box, whereas the platform's AllIcons.FileTypes.Text draws a
     * text file picture.
     */
    public static final Icon Text = new BlankIcon();

    private FileTypes() {
    }
  }

  private static final class BlankIcon implements Icon {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  }
}
