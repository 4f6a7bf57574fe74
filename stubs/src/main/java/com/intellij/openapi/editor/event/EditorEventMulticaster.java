// Stand-in for the IntelliJ Platform class EditorEventMulticaster: the host-wide source of editor events (none are sent here).
package com.intellij.openapi.editor.event;

public class EditorEventMulticaster {
}
