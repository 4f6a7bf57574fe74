/*
 * Shows the given Go modules as a list sorted by import path and lets the user select one or more
 * of them. OK is blocked while nothing is selected. Callers read the choice from
 * getSelectedModules once the dialog has closed.
 */
package com.selradex.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.vgo.project.VgoModule;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;

public class VgoChooseModuleDialog extends DialogWrapper {
  private final JBList<VgoModule> myList;

  public VgoChooseModuleDialog(Project project, Collection<VgoModule> modules) {
    super(project);
    // The list model is built once here, ordered by import path, so "example.com/a" is listed
    // before "example.com/b".
    myList = new JBList<>(ContainerUtil.sorted(modules, (m1, m2) -> {
      return Comparing.compare(m1.getImportPath(), m2.getImportPath());
    }));
    setTitle(GoBundle.message("go.settings.modules.choose.module.dialog.title"));
    // DialogWrapper.init builds the content through createCenterPanel, which configures myList, so
    // init must run after the list field is assigned.
    init();
  }

  @NotNull
  public List<VgoModule> getSelectedModules() {
    // Swing returns the selected values in increasing index order, so the result follows the
    // sorted display order and not the order of selection.
    return myList.getSelectedValuesList();
  }

  @NotNull
  @Override
  protected JComponent createCenterPanel() {
    // Multiple-interval mode lets the user pick non-adjacent modules with Ctrl and ranges with
    // Shift.
    myList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    myList.setCellRenderer(new ColoredListCellRenderer<VgoModule>() {
      @Override
      protected void customizeCellRenderer(@NotNull JList<? extends VgoModule> list, VgoModule value, int index, boolean selected, boolean hasFocus) {
        // A null cell value renders as an empty row instead of failing on getImportPath.
        if (value != null) {
          append(value.getImportPath(), SimpleTextAttributes.REGULAR_ATTRIBUTES, true);
        }
      }
    });
    JBScrollPane component = new JBScrollPane(myList);
    component.setPreferredSize(JBUI.size(300, 200));
    return component;
  }

  @NotNull
  @Override
  protected List<ValidationInfo> doValidateAll() {
    // With an empty selection the error is attached to the list, so OK stays disabled and the
    // message points at the list until a module is picked.
    if (myList.getSelectedValuesList().isEmpty()) {
      return Collections.singletonList(
        new ValidationInfo(GoBundle.message("go.settings.modules.choose.module.validation.message"), myList));
    }
    return super.doValidateAll();
  }
}
