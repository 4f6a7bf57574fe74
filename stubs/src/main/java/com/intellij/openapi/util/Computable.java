// Stand-in for the IntelliJ Platform class Computable: a computation giving a value.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();
}
