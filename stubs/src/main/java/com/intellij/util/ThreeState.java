// Stand-in for the IntelliJ Platform class ThreeState: yes, no or unsure.
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE
}
