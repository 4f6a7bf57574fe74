// Stand-in for the IntelliJ Platform class ProblemDescriptor: a problem found on an element, with its fixes.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A plain class built directly here; in the platform ProblemDescriptor is an interface created
 * through InspectionManager.
 */
public class ProblemDescriptor {
  private final PsiElement myElement;
  private final String myDescription;
  private final ProblemHighlightType myHighlightType;
  private final List<LocalQuickFix> myFixes;

  public ProblemDescriptor(@NotNull PsiElement element, @NotNull String description, @NotNull ProblemHighlightType highlightType,
                           LocalQuickFix @NotNull ... fixes) {
    myElement = element;
    myDescription = description;
    myHighlightType = highlightType;
    myFixes = List.of(fixes);
  }

  public PsiElement getPsiElement() {
    return myElement;
  }

  @NotNull
  public String getDescriptionTemplate() {
    return myDescription;
  }

  @NotNull
  public ProblemHighlightType getHighlightType() {
    return myHighlightType;
  }

  public LocalQuickFix @NotNull [] getFixes() {
    return myFixes.toArray(new LocalQuickFix[0]);
  }
}
