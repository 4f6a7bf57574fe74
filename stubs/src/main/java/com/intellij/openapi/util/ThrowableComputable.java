// Stand-in for the IntelliJ Platform class ThrowableComputable: a computation giving a value that may throw.
package com.intellij.openapi.util;

public interface ThrowableComputable<T, E extends Throwable> {
  T compute() throws E;
}
