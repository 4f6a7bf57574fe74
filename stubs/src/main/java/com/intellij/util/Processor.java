// Stand-in for the IntelliJ Platform class Processor: handles one value, false stops the walk.
package com.intellij.util;

public interface Processor<T> {
  boolean process(T t);
}
