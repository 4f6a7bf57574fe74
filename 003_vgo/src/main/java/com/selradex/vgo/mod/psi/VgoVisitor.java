/*
 * Visitor over Vgo PSI with one method per composite element. Each typed method forwards to
 * visitPsiElement, which forwards to visitElement, so a subclass can override one typed method, as
 * the unused-dependency inspection does with visitModuleSpec, or visitPsiElement to catch every
 * element.
 */
package com.selradex.vgo.mod.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class VgoVisitor extends PsiElementVisitor {

  public void visitExcludeDirective(@NotNull VgoExcludeDirective o) {
    visitPsiElement(o);
  }

  public void visitGoVersionDirective(@NotNull VgoGoVersionDirective o) {
    visitPsiElement(o);
  }

  public void visitModuleDirective(@NotNull VgoModuleDirective o) {
    visitPsiElement(o);
  }

  public void visitModuleSpec(@NotNull VgoModuleSpec o) {
    visitPsiElement(o);
  }

  public void visitReplaceDirective(@NotNull VgoReplaceDirective o) {
    visitPsiElement(o);
  }

  public void visitReplacement(@NotNull VgoReplacement o) {
    visitPsiElement(o);
  }

  public void visitRequireDirective(@NotNull VgoRequireDirective o) {
    visitPsiElement(o);
  }

  /**
   * Common funnel for all typed methods; overriding it catches every Vgo element that reaches a
   * typed method.
   */
  public void visitPsiElement(@NotNull PsiElement o) {
    visitElement(o);
  }

}
