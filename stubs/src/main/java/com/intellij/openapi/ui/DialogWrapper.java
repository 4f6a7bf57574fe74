// Stand-in for the IntelliJ Platform class DialogWrapper: a dialog over real Swing components, modal under a display, else worked by the TestDialogManager handler.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private final JPanel myContentPanel = new JPanel(new BorderLayout());
  private final Action myOKAction = new AbstractAction("OK") {
    @Override
    public boolean isEnabled() {
      return doValidateAll().isEmpty();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      doOKAction();
    }
  };
  private final Action myCancelAction = new AbstractAction("Cancel") {
    @Override
    public void actionPerformed(ActionEvent e) {
      doCancelAction();
    }
  };
  @NotNull private String myTitle = "";
  @Nullable private JDialog myDialog;
  private int myExitCode = CANCEL_EXIT_CODE;
  private boolean myClosed;

  /**
   * The project is ignored and the dialog never gets an owner frame, while the IntelliJ Platform
   * uses the project's frame as the parent.
   */
  protected DialogWrapper(@Nullable Project project) {
  }

  @Nullable
  protected abstract JComponent createCenterPanel();

  protected void init() {
    JComponent centerPanel = createCenterPanel();
    if (centerPanel != null) {
      myContentPanel.add(centerPanel, BorderLayout.CENTER);
    }
  }

  public void setTitle(@NotNull String title) {
    myTitle = title;
    if (myDialog != null) {
      myDialog.setTitle(title);
    }
  }

  @NotNull
  public String getTitle() {
    return myTitle;
  }

  @NotNull
  public JComponent getContentPanel() {
    return myContentPanel;
  }

  @NotNull
  protected List<ValidationInfo> doValidateAll() {
    return Collections.emptyList();
  }

  public void show() {
    myClosed = false;
    myExitCode = CANCEL_EXIT_CODE;
    if (GraphicsEnvironment.isHeadless()) {
      Consumer<DialogWrapper> handler = TestDialogManager.getTestDialog();
      if (handler != null) {
        handler.accept(this);
      }
      if (!myClosed) {
        doCancelAction();
      }
    }
    else if (SwingUtilities.isEventDispatchThread()) {
      showModal();
    }
    else {
      try {
        SwingUtilities.invokeAndWait(this::showModal);
      }
      catch (InterruptedException | InvocationTargetException e) {
        throw new RuntimeException(e);
      }
    }
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public boolean isOK() {
    return myClosed && myExitCode == OK_EXIT_CODE;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public void doOKAction() {
    if (myOKAction.isEnabled()) {
      close(OK_EXIT_CODE);
    }
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    myClosed = true;
    if (myDialog != null) {
      JDialog dialog = myDialog;
      myDialog = null;
      dialog.dispose();
    }
  }

  private void showModal() {
    JDialog dialog = new JDialog((Frame)null, myTitle, true);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }
    });
    JLabel errorLabel = new JLabel(" ");
    JButton okButton = new JButton(myOKAction);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(new JButton(myCancelAction));
    JPanel south = new JPanel(new BorderLayout());
    south.add(errorLabel, BorderLayout.CENTER);
    south.add(buttons, BorderLayout.EAST);
    JPanel root = new JPanel(new BorderLayout());
    root.add(myContentPanel, BorderLayout.CENTER);
    root.add(south, BorderLayout.SOUTH);
    dialog.setContentPane(root);
    // Validation runs every 300 ms for as long as the dialog is shown, while the IntelliJ Platform
    // starts it only after initValidation is called.
    Timer validator = new Timer(300, e -> {
      List<ValidationInfo> infos = doValidateAll();
      okButton.setEnabled(infos.isEmpty());
      errorLabel.setText(infos.isEmpty() ? " " : infos.get(0).message);
    });
    validator.start();
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    myDialog = dialog;
    try {
      dialog.setVisible(true);
    }
    finally {
      validator.stop();
      if (!myClosed) {
        doCancelAction();
      }
    }
  }
}
