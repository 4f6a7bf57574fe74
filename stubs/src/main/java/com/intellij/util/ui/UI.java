// Stand-in for the IntelliJ Platform class UI: builds a panel of a component with a help tooltip and a link.
package com.intellij.util.ui;

import java.awt.Cursor;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UI {
  private UI() {
  }

  public static final class PanelFactory {
    private PanelFactory() {
    }

    @NotNull
    public static ComponentPanelBuilder panel(@NotNull JComponent component) {
      return new ComponentPanelBuilder(component);
    }
  }

  public static final class ComponentPanelBuilder {
    @NotNull private final JComponent myComponent;
    @Nullable private String myTooltip;
    @Nullable private String myLinkText;
    @Nullable private Runnable myLinkAction;

    private ComponentPanelBuilder(@NotNull JComponent component) {
      myComponent = component;
    }

    @NotNull
    public ComponentPanelBuilder withTooltip(@NotNull String tooltip) {
      myTooltip = tooltip;
      return this;
    }

    @NotNull
    public ComponentPanelBuilder withTooltipLink(@NotNull String linkText, @NotNull Runnable action) {
      myLinkText = linkText;
      myLinkAction = action;
      return this;
    }

    @NotNull
    public JPanel createPanel() {
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
      panel.add(myComponent);
      if (myTooltip != null) {
        JLabel help = new JLabel("(?)");
        help.setToolTipText(myTooltip);
        panel.add(help);
      }
      // The link is a separate flat button that shows even without a tooltip, whereas the IntelliJ
      // Platform builder puts it inside the help tooltip.
      if (myLinkText != null && myLinkAction != null) {
        Runnable action = myLinkAction;
        JButton link = new JButton("<html><a href=''>" + myLinkText + "</a></html>");
        link.setBorderPainted(false);
        link.setContentAreaFilled(false);
        link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        link.addActionListener(e -> action.run());
        panel.add(link);
      }
      return panel;
    }
  }
}
