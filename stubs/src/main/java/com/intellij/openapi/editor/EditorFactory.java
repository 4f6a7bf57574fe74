// Stand-in for the IntelliJ Platform class EditorFactory: the host's editors; here only its event multicaster.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.EditorEventMulticaster;

import org.jetbrains.annotations.NotNull;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();
  private final EditorEventMulticaster myEventMulticaster = new EditorEventMulticaster();

  @NotNull
  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  @NotNull
  public EditorEventMulticaster getEventMulticaster() {
    return myEventMulticaster;
  }
}
