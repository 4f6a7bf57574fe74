/*
 * Defines the Go file type for the IDE: a shared language with id "go", plus the name,
 * description, default extension and icon it shows.
 */
package com.selradex;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class GoFileType extends LanguageFileType {
  public static final Language LANGUAGE = new Language("go") { };
  /**
   * Declared after LANGUAGE because static fields initialise in order and the constructor passes
   * LANGUAGE to the superclass.
   */
  public static final GoFileType INSTANCE = new GoFileType();

  private GoFileType() {
    super(LANGUAGE);
  }

  @NotNull
  @Override
  public String getName() {
    return "Go";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Go files";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "go";
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return GoIcons.ICON;
  }
}
