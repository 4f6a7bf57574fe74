// Stand-in for the IntelliJ Platform class Update: queued work identified by an object; a later update with an equal identity replaces it.
package com.intellij.util.ui.update;

import org.jetbrains.annotations.NotNull;

public abstract class Update implements Runnable {
  private final Object myIdentity;
  private volatile boolean myRejected;

  public Update(@NotNull Object identity) {
    myIdentity = identity;
  }

  public boolean canEat(@NotNull Update update) {
    return myIdentity.equals(update.myIdentity);
  }

  public void setRejected() {
    myRejected = true;
  }

  public boolean isRejected() {
    return myRejected;
  }
}
