package com.selradex.dlv;

import com.intellij.openapi.diagnostic.Logger;

/**
 * The Delve debugger side; holds the log of the debugger support.
 */
public final class DlvVm {
  public static final Logger LOG = Logger.getInstance(DlvVm.class);

  private DlvVm() {
  }
}
