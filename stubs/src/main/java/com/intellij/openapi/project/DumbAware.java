// Stand-in for the IntelliJ Platform class DumbAware: marks code that may run while indexes are being built.
package com.intellij.openapi.project;

public interface DumbAware {
}
