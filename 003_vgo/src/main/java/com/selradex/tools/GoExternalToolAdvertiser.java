package com.selradex.tools;

/**
 * Watches the project for files of an external tool while started, to offer its integration.
 */
public interface GoExternalToolAdvertiser {
  void start();

  void stop();
}
