// Stand-in for the IntelliJ Platform class RunnerSettings: settings of a program runner.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
