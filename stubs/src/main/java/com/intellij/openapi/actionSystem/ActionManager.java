// Stand-in for the IntelliJ Platform class ActionManager: the actions registered in plugin.xml, by id.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

@Service
public final class ActionManager {
  private final Map<String, AnAction> myActions = new HashMap<>();

  @NotNull
  public static ActionManager getInstance() {
    return ApplicationManager.getApplication().getService(ActionManager.class);
  }

  @Nullable
  public synchronized AnAction getAction(@NotNull String id) {
    AnAction action = myActions.get(id);
    if (action == null) {
      for (Element element : PluginManagerCore.getActionElements()) {
        // An id declared twice gives the last declaration's instance here, while the platform
        // rejects the second registration.
        if (id.equals(element.getAttribute("id"))) {
          action = PluginManagerCore.newInstance(element.getAttribute("class"), null);
          if (action.getTemplateText() == null) action.getTemplatePresentation().setText(element.getAttribute("text"));
          myActions.put(id, action);
        }
      }
    }
    return action;
  }
}
