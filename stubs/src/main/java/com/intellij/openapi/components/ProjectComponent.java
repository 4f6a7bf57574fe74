// Stand-in for the IntelliJ Platform class ProjectComponent: a project-level component told when its project opens and closes.
package com.intellij.openapi.components;

public interface ProjectComponent {
  default void projectOpened() {
  }

  default void projectClosed() {
  }
}
