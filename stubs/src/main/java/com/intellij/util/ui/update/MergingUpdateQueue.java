// Stand-in for the IntelliJ Platform class MergingUpdateQueue: collects updates, merging equal ones, and runs them after a delay.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Alarm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergingUpdateQueue implements Disposable {
  private static final Logger LOG = Logger.getInstance(MergingUpdateQueue.class);

  private final String myName;
  private final int myMergingTimeSpan;
  private final Alarm myAlarm;
  private final List<Update> myUpdates = new ArrayList<>();
  private boolean myRestartTimerOnAdd;
  private boolean myPassThrough;
  private boolean myScheduled;
  private volatile boolean myDisposed;

  /**
   * isActive and both component arguments are ignored, so flushing starts at once; in the IntelliJ
   * Platform a queue created inactive holds its updates until it is activated.
   */
  public MergingUpdateQueue(@NotNull String name, int mergingTimeSpan, boolean isActive, @Nullable JComponent modalityStateComponent,
                            @Nullable Disposable parent, @Nullable JComponent activationComponent,
                            @NotNull Alarm.ThreadToUse thread) {
    myName = name;
    myMergingTimeSpan = mergingTimeSpan;
    myAlarm = new Alarm(thread, this);
    if (parent != null) Disposer.register(parent, this);
  }

  @NotNull
  public MergingUpdateQueue setRestartTimerOnAdd(boolean restart) {
    myRestartTimerOnAdd = restart;
    return this;
  }

  public void setPassThrough(boolean passThrough) {
    myPassThrough = passThrough;
  }

  public void queue(@NotNull Update update) {
    if (myDisposed) return;
    if (myPassThrough) {
      execute(update);
      return;
    }
    synchronized (myUpdates) {
      for (int i = 0; i < myUpdates.size(); i++) {
        Update queued = myUpdates.get(i);
        if (update.canEat(queued)) {
          myUpdates.remove(i);
          queued.setRejected();
          break;
        }
      }
      myUpdates.add(update);
      if (myScheduled && !myRestartTimerOnAdd) return;
      myAlarm.cancelAllRequests();
      myScheduled = true;
      myAlarm.addRequest(this::flush, myMergingTimeSpan);
    }
  }

  private void flush() {
    List<Update> updates;
    synchronized (myUpdates) {
      updates = new ArrayList<>(myUpdates);
      myUpdates.clear();
      myScheduled = false;
    }
    for (Update update : updates) {
      if (!myDisposed) execute(update);
    }
  }

  private void execute(@NotNull Update update) {
    if (update.isRejected()) return;
    try {
      update.run();
    }
    catch (ProcessCanceledException ignored) {
      // cancelled by a newer request, which does the work
    }
    catch (RuntimeException e) {
      LOG.error("Update of queue '" + myName + "' failed", e);
    }
  }

  @Override
  public void dispose() {
    myDisposed = true;
    synchronized (myUpdates) {
      myUpdates.clear();
    }
  }
}
