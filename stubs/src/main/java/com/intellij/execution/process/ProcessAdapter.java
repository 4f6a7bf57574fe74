// Stand-in for the IntelliJ Platform class ProcessAdapter: a process listener to extend.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
