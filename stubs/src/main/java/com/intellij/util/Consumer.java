// Stand-in for the IntelliJ Platform class Consumer: takes a value.
package com.intellij.util;

public interface Consumer<T> {
  void consume(T t);
}
