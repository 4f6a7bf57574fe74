/*
 * Callback run when an external tool's integration gets enabled.
 */
package com.selradex.tools;

public interface GoExternalToolIntegrationListener {
  void integrationEnabled();
}
