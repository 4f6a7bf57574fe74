// Stand-in for the IntelliJ Platform class Semaphore: a count raised by down and lowered by up; waitFor waits until it is zero.
package com.intellij.util.concurrency;

public final class Semaphore {
  private int myCount;

  public Semaphore() {
  }

  public Semaphore(int count) {
    myCount = count;
  }

  public synchronized void down() {
    myCount++;
  }

  public synchronized void up() {
    if (myCount > 0 && --myCount == 0) notifyAll();
  }

  public synchronized void waitFor() {
    while (myCount > 0) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }
}
