// Stand-in for the IntelliJ Platform class ProcessCanceledException: thrown when cancelled work checks its indicator.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
