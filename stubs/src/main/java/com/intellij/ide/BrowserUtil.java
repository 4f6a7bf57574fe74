// Stand-in for the IntelliJ Platform class BrowserUtil: opens a URL in the desktop browser when there is one.
package com.intellij.ide;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.NotNull;

public final class BrowserUtil {
  private BrowserUtil() {
  }

  public static void browse(@NotNull String url) {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      try {
        Desktop.getDesktop().browse(new URI(url));
      }
      catch (IOException | URISyntaxException ignored) {
      }
    }
  }
}
