// Stand-in for the IntelliJ Platform class ModificationTracker: a counter that grows with each change.
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();
}
