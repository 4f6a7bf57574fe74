// Stand-in for the IntelliJ Platform class DaemonCodeAnalyzer: restarts highlighting of a file; the stand-in host runs no background highlighting, so a restart has nothing to redo.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class DaemonCodeAnalyzer {
  private static final Key<DaemonCodeAnalyzer> KEY = Key.create("DaemonCodeAnalyzer");

  @NotNull
  public static DaemonCodeAnalyzer getInstance(@NotNull Project project) {
    synchronized (KEY) {
      DaemonCodeAnalyzer analyzer = project.getUserData(KEY);
      if (analyzer == null) {
        analyzer = new DaemonCodeAnalyzer();
        project.putUserData(KEY, analyzer);
      }
      return analyzer;
    }
  }

  public void restart(@NotNull PsiFile file) {
  }
}
