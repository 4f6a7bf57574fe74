// Stand-in for the IntelliJ Platform class ProblemsHolder: collects the problems an inspection finds in a file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProblemsHolder {
  private final PsiFile myFile;
  private final List<ProblemDescriptor> myResults = new ArrayList<>();

  /**
   * Takes only the file; the platform's constructor also takes an InspectionManager and an
   * on-the-fly flag.
   */
  public ProblemsHolder(@NotNull PsiFile file) {
    myFile = file;
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String description, @NotNull ProblemHighlightType highlightType,
                              LocalQuickFix @NotNull ... fixes) {
    myResults.add(new ProblemDescriptor(element, description, highlightType, fixes));
  }

  @NotNull
  public PsiFile getFile() {
    return myFile;
  }

  @NotNull
  public Project getProject() {
    return myFile.getProject();
  }

  @NotNull
  public List<ProblemDescriptor> getResults() {
    return myResults;
  }
}
