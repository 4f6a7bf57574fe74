// Stand-in for the IntelliJ Platform class ProjectTopics: topics of project-wide changes.
package com.intellij;

import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.util.messages.Topic;

public final class ProjectTopics {
  public static final Topic<ModuleRootListener> PROJECT_ROOTS = new Topic<>("project root changes", ModuleRootListener.class);

  private ProjectTopics() {
  }
}
