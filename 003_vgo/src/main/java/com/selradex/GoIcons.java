/*
 * Holds the icon shown for Go files, a fully transparent 16x16 image.
 */
package com.selradex;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GoIcons {
  /**
   * A blank 16x16 placeholder.
   */
  public static final Icon ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
