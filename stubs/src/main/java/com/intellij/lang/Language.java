// Stand-in for the IntelliJ Platform class Language: a language known by its ID.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public abstract class Language {
  public static final Language TEXT = new Language("TEXT") { };

  private final String myId;

  protected Language(@NotNull String id) {
    myId = id;
  }

  @NotNull
  public String getID() {
    return myId;
  }

  @Override
  public String toString() {
    return "Language: " + myId;
  }
}
