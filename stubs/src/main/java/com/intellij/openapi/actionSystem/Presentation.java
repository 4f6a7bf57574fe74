// Stand-in for the IntelliJ Platform class Presentation: the text and the enabled and visible state of an action.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only text and enabled and visible flags, without the platform's description and icons.
 */
public final class Presentation {
  private String myText;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public Presentation() {
  }

  public Presentation(@Nullable String text) {
    myText = text;
  }

  @Nullable
  public String getText() {
    return myText;
  }

  public void setText(@Nullable String text) {
    myText = text;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setEnabledAndVisible(boolean enabled) {
    myEnabled = enabled;
    myVisible = enabled;
  }

  @NotNull
  public Presentation clone() {
    Presentation copy = new Presentation(myText);
    copy.myEnabled = myEnabled;
    copy.myVisible = myVisible;
    return copy;
  }
}
