// Stand-in for the IntelliJ Platform class ThrowableRunnable: code that may throw.
package com.intellij.util;

public interface ThrowableRunnable<E extends Throwable> {
  void run() throws E;
}
