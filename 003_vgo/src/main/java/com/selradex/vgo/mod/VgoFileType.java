/*
 * Registers the go.mod language file type as a single shared instance tied to the Vgo language,
 * shown with the plain text icon.
 */
package com.selradex.vgo.mod;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoFileType extends LanguageFileType {
  public static final VgoFileType INSTANCE = new VgoFileType();

  /**
   * Private so that INSTANCE stays the only object and the platform compares one file type.
   */
  private VgoFileType() {
    super(VgoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public String getName() {
    return "go.mod";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "Go modules dependency file";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    // Returns an empty default extension, so this type supplies no extension for new files.
    return "";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Text;
  }
}
