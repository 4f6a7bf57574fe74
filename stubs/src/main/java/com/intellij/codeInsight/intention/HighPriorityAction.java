// Stand-in for the IntelliJ Platform class HighPriorityAction: marks an action shown first.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction {
}
