// Stand-in for the IntelliJ Platform class ProgressIndicatorEx: a progress indicator of the host.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.progress.ProgressIndicator;

public interface ProgressIndicatorEx extends ProgressIndicator {
}
