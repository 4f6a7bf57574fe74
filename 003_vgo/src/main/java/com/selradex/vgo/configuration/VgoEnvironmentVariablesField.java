/*
 * Swing panel that edits a map of environment variables. The constructor lays out one labelled,
 * editable combo box per known variable in a grid and, optionally, a text area for other
 * variables. Any edit in any of these editors fires a ChangeEvent to the listeners added through
 * addChangeListener. getEnvs reads the editors back into an ordered map, setEnvs writes a map into
 * them, and setEnabled switches all editors together.
 */
package com.selradex.vgo.configuration;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Edits the Go modules environment: an editable combo box per known variable, offering its special
 * values and the values used before, and, unless only known variables are edited, a text area of
 * further NAME=VALUE lines.
 */
public class VgoEnvironmentVariablesField extends JPanel {
  /**
   * LinkedHashMap keeps the order of getKnownVariables, so both the rows and the entries from
   * getEnvs follow it.
   */
  private final Map<String, JComboBox<String>> myKnownVariableBoxes = new LinkedHashMap<>();
  /**
   * Null when only known variables are edited; every use checks for null.
   */
  private final JTextArea myOtherVariablesArea;

  public VgoEnvironmentVariablesField(boolean knownVariablesOnly) {
    super(new BorderLayout());
    // One listener is shared by all editors, so every document change, including each typed
    // character, notifies the change listeners.
    DocumentListener documentListener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        fireStateChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        fireStateChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        fireStateChanged();
      }
    };

    JPanel knownPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    for (VgoEnvironmentVariable variable : VgoEnvironmentVariable.getKnownVariables(null).values()) {
      Set<String> choices = new LinkedHashSet<>();
      // The empty first choice lets the user clear a value; the set drops a remembered value equal
      // to a special value, so the value keeps its earlier place.
      choices.add("");
      choices.addAll(variable.getSpecialValues());
      choices.addAll(VgoSettings.getInstance().getEnvironmentVariableValues(variable.getName()));
      JComboBox<String> box = new JComboBox<>(choices.toArray(new String[0]));
      box.setEditable(true);
      box.setToolTipText(variable.getDescription());
      // Listening to the editor's document catches typed text as well as picked items.
      getEditor(box).getDocument().addDocumentListener(documentListener);
      myKnownVariableBoxes.put(variable.getName(), box);

      JLabel label = new JLabel(variable.getName() + ":");
      label.setToolTipText(variable.getDescription());
      // The label column keeps its natural width, while the box column takes all extra width.
      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      knownPanel.add(label, c);
      c.gridx = 1;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      knownPanel.add(box, c);
      // Each variable gets its own row.
      c.gridy++;
    }
    add(knownPanel, BorderLayout.NORTH);

    if (knownVariablesOnly) {
      myOtherVariablesArea = null;
    }
    else {
      myOtherVariablesArea = new JTextArea(3, 30);
      myOtherVariablesArea.setToolTipText("Other variables, one NAME=VALUE per line");
      myOtherVariablesArea.getDocument().addDocumentListener(documentListener);
      add(new JScrollPane(myOtherVariablesArea), BorderLayout.CENTER);
    }
  }

  @NotNull
  public Map<String, String> getEnvs() {
    Map<String, String> result = new LinkedHashMap<>();
    for (Map.Entry<String, JComboBox<String>> entry : myKnownVariableBoxes.entrySet()) {
      // Blank values are left out, so a cleared box removes the variable rather than setting it to
      // an empty string.
      String value = getEditor(entry.getValue()).getText().trim();
      if (!value.isEmpty()) {
        result.put(entry.getKey(), value);
      }
    }
    if (myOtherVariablesArea != null) {
      // Only the first '=' splits a line, so "GOFLAGS = -mod=vendor" gives name GOFLAGS and value
      // -mod=vendor; lines with no '=' or starting with '=' are ignored.
      for (String line : myOtherVariablesArea.getText().split("\n")) {
        int eq = line.indexOf('=');
        String name = eq > 0 ? line.substring(0, eq).trim() : "";
        // A line cannot override a non-empty box, and among duplicate lines the first wins; unlike
        // a box, a line such as "NAME=" keeps an empty value.
        if (!name.isEmpty() && !result.containsKey(name)) {
          result.put(name, line.substring(eq + 1).trim());
        }
      }
    }
    return result;
  }

  public void setEnvs(@NotNull Map<String, String> envs) {
    for (Map.Entry<String, JComboBox<String>> entry : myKnownVariableBoxes.entrySet()) {
      String value = envs.get(entry.getKey());
      // Known variables missing from the map clear their box, and setting the text fires the
      // document listener, so setEnvs itself notifies change listeners.
      getEditor(entry.getValue()).setText(value != null ? value : "");
    }
    if (myOtherVariablesArea != null) {
      StringBuilder text = new StringBuilder();
      for (Map.Entry<String, String> entry : envs.entrySet()) {
        // Known variables go to their boxes, so only the rest become lines, in the map's iteration
        // order, joined by newlines with no trailing one.
        if (!myKnownVariableBoxes.containsKey(entry.getKey())) {
          if (text.length() > 0) text.append('\n');
          text.append(entry.getKey()).append('=').append(entry.getValue());
        }
      }
      myOtherVariablesArea.setText(text.toString());
    }
  }

  public void addChangeListener(@NotNull ChangeListener listener) {
    // Uses the event listener list that every Swing component already has.
    listenerList.add(ChangeListener.class, listener);
  }

  public void removeChangeListener(@NotNull ChangeListener listener) {
    listenerList.remove(ChangeListener.class, listener);
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Enabling a panel does not enable its children, hence the explicit loop over the editors.
    super.setEnabled(enabled);
    for (JComboBox<String> box : myKnownVariableBoxes.values()) {
      box.setEnabled(enabled);
    }
    if (myOtherVariablesArea != null) {
      myOtherVariablesArea.setEnabled(enabled);
    }
  }

  private void fireStateChanged() {
    ChangeEvent event = new ChangeEvent(this);
    // getListeners returns an array copy, so a listener may remove itself during the callback.
    for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
      listener.stateChanged(event);
    }
  }

  @NotNull
  private static JTextComponent getEditor(@NotNull JComboBox<String> box) {
    // The cast relies on the editable combo box's default editor being a text field.
    return (JTextComponent)box.getEditor().getEditorComponent();
  }
}
