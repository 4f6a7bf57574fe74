// Stand-in for the IntelliJ Platform class PlainTextFileType: the type of files no registration claims.
package com.intellij.openapi.fileTypes;

import com.intellij.icons.AllIcons;
import com.intellij.lang.Language;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class PlainTextFileType extends LanguageFileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() {
    super(Language.TEXT);
  }

  @NotNull
  @Override
  public String getName() {
    return "PLAIN_TEXT";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Plain text";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "txt";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Text;
  }
}
