/*
 * A Swing panel for choosing an executable path through an editable combo box, whose history can
 * grow from a background query. Each edit of the text toggles the empty-value component, starts a
 * background version fetch for the new path, and notifies the change listeners. The fetched
 * version is shown below the box, in red when unsupported. Results for non-empty paths are cached
 * per path, so the fetcher runs once per path until clearUnknownVersions drops the unsupported
 * ones. dispose stops further version display and drops the listeners.
 */
package com.selradex.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.util.Query;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The path of an executable, chosen from a history or typed, with the version of the executable
 * shown below it. An empty path is shown through the empty-value renderer.
 */
public class GoExecutablePathField extends JPanel implements Disposable {
  @NotNull private final String myTitle;
  @NotNull private final DefaultComboBoxModel<String> myHistory;
  @NotNull private final JComboBox<String> myComboBox;
  @NotNull private final JTextField myEditor;
  @NotNull private final SimpleColoredComponent myEmptyValueComponent = new SimpleColoredComponent();
  @NotNull private final JLabel myVersionLabel = new JLabel();
  /**
   * Fetch results by path. Empty paths are never stored. Entries may be computed on a pooled
   * thread or on the thread that calls getVersionResult.
   */
  @NotNull private final Map<String, FetchVersionResult> myVersions = new ConcurrentHashMap<>();
  @NotNull private final List<ChangeListener> myChangedListeners = new CopyOnWriteArrayList<>();
  @Nullable private volatile Function<String, FetchVersionResult> myVersionFetcher;
  private volatile boolean myDisposed;

  public GoExecutablePathField(@NotNull String title, @NotNull List<String> history) {
    super(new BorderLayout());
    myTitle = title;
    myHistory = new DefaultComboBoxModel<>(history.toArray(new String[0]));
    myComboBox = new JComboBox<>(myHistory);
    myComboBox.setEditable(true);
    if (history.isEmpty()) {
      // An empty model leaves no selection, so an empty string is selected to give the editor
      // defined empty text.
      myComboBox.setSelectedItem("");
    }
    // Changes are tracked on the editor's document rather than on the combo selection, so both
    // typing and picking from the history are seen.
    myEditor = (JTextField)myComboBox.getEditor().getEditorComponent();
    myEditor.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        pathChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        pathChanged();
      }

      // Attribute changes leave the text as it is, so they are ignored.
      @Override
      public void changedUpdate(DocumentEvent e) {
      }
    });
    myEmptyValueComponent.setOpaque(false);
    myEmptyValueComponent.setVisible(false);
    add(myComboBox, BorderLayout.CENTER);
    add(myEmptyValueComponent, BorderLayout.EAST);
    add(myVersionLabel, BorderLayout.SOUTH);
  }

  @NotNull
  public String getTitle() {
    return myTitle;
  }

  @NotNull
  public String getPath() {
    // Trimmed, so " /usr/bin/go " counts as "/usr/bin/go" and blanks alone count as empty.
    return myEditor.getText().trim();
  }

  public void setPath(@NotNull String path) {
    myComboBox.setSelectedItem(path);
    // Selecting the item usually updates the editor already. setText runs only when it didn't,
    // which avoids another remove-and-insert round of pathChanged.
    if (!myEditor.getText().equals(path)) {
      myEditor.setText(path);
    }
  }

  public void setEmptyValueRenderer(@NotNull Consumer<? super SimpleColoredComponent> renderer) {
    myEmptyValueComponent.clear();
    renderer.accept(myEmptyValueComponent);
    // Visible only while the path is empty. pathChanged keeps it in step after that.
    myEmptyValueComponent.setVisible(getPath().isEmpty());
  }

  public void setVersionFetcher(@NotNull Function<String, FetchVersionResult> fetcher) {
    myVersionFetcher = fetcher;
    // Shows the version for the current path right away.
    updateVersion();
  }

  /**
   * Runs the version fetcher for the current path; results of non-empty paths are kept.
   */
  @Nullable
  public FetchVersionResult getVersionResult() {
    Function<String, FetchVersionResult> fetcher = myVersionFetcher;
    // Runs on the caller's thread, so a new path may block while the fetcher runs. Null when no
    // fetcher is set.
    return fetcher != null ? fetchVersion(fetcher, getPath()) : null;
  }

  /**
   * Forgets the results that gave no supported version, e.g. after the SDK that runs them changed.
   */
  public void clearUnknownVersions() {
    // removeIf on the values view removes the map entries. updateVersion then refetches the
    // current path if its entry was dropped.
    myVersions.values().removeIf(result -> !result.supported);
    updateVersion();
  }

  /**
   * Adds the paths the query finds to the history, in the background.
   */
  public void discover(@NotNull Query<String> query) {
    Application application = ApplicationManager.getApplication();
    application.executeOnPooledThread(() -> {
      Collection<String> paths = query.findAll();
      application.invokeLater(() -> {
        for (String path : paths) {
          // Paths already in the history are skipped, so repeated discovery adds no duplicates.
          // The model is changed only on the dispatch thread.
          if (myHistory.getIndexOf(path) < 0) {
            myHistory.addElement(path);
          }
        }
      });
    });
  }

  public void addChangedListener(@NotNull ChangeListener listener) {
    myChangedListeners.add(listener);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myComboBox.setEnabled(enabled);
    myEmptyValueComponent.setEnabled(enabled);
    myVersionLabel.setEnabled(enabled);
  }

  @Override
  public void dispose() {
    myDisposed = true;
    // With the flag set, no new fetch starts and pending results no longer reach the label.
    myChangedListeners.clear();
  }

  private void pathChanged() {
    myEmptyValueComponent.setVisible(getPath().isEmpty());
    updateVersion();
    ChangeEvent event = new ChangeEvent(this);
    for (ChangeListener listener : myChangedListeners) {
      listener.stateChanged(event);
    }
  }

  private void updateVersion() {
    Function<String, FetchVersionResult> fetcher = myVersionFetcher;
    // Without a fetcher nothing is shown. After dispose no new fetch starts.
    if (fetcher == null || myDisposed) return;
    // Captured now so the result can be matched against the text when it comes back.
    String path = getPath();
    Application application = ApplicationManager.getApplication();
    application.executeOnPooledThread(() -> {
      FetchVersionResult result = fetchVersion(fetcher, path);
      application.invokeLater(() -> {
        // A result for a path that has since been edited away is dropped. For example, fetches for
        // "/usr/b" and "/usr/bin/go" both finish, but only the one matching the current text is
        // shown.
        if (!myDisposed && path.equals(getPath())) {
          showVersion(result);
        }
      });
    });
  }

  @NotNull
  private FetchVersionResult fetchVersion(@NotNull Function<String, FetchVersionResult> fetcher, @NotNull String path) {
    // Empty paths are fetched every time and never cached. Other paths go through computeIfAbsent,
    // so concurrent requests for one path share a single fetch.
    return path.isEmpty() ? fetcher.apply(path) : myVersions.computeIfAbsent(path, fetcher);
  }

  private void showVersion(@NotNull FetchVersionResult result) {
    // A null version shows "Unknown version". The colour depends only on supported, so a known but
    // unsupported version is also red.
    myVersionLabel.setText(result.version != null ? result.version.trim() : "Unknown version");
    myVersionLabel.setForeground(result.supported ? UIManager.getColor("Label.foreground") : Color.RED);
  }

  /**
   * The outcome of one version fetch: whether the executable is supported, and the version text to
   * show, if any.
   */
  public static class FetchVersionResult {
    public final boolean supported;
    @Nullable public final String version;

    public FetchVersionResult(boolean supported, @Nullable String version) {
      this.supported = supported;
      this.version = version;
    }
  }
}
