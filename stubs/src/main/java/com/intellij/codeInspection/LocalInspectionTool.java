// Stand-in for the IntelliJ Platform class LocalInspectionTool: an inspection that visits the elements of one file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class LocalInspectionTool {
  @NotNull
  public abstract PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly,
                                                 @NotNull LocalInspectionToolSession session);

  /**
   * Stand-in: runs the inspection on every element of the file, the file first, and gives the problems found.
   */
  @NotNull
  public List<ProblemDescriptor> processFile(@NotNull PsiFile file, boolean isOnTheFly) {
    ProblemsHolder holder = new ProblemsHolder(file);
    PsiElementVisitor visitor = buildVisitor(holder, isOnTheFly, new LocalInspectionToolSession(file));
    visit(file, visitor);
    return holder.getResults();
  }

  private static void visit(@NotNull PsiElement element, @NotNull PsiElementVisitor visitor) {
    element.accept(visitor);
    for (PsiElement child : element.getChildren()) {
      visit(child, visitor);
    }
  }
}
