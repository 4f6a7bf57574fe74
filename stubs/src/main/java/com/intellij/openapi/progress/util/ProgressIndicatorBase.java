// Stand-in for the IntelliJ Platform class ProgressIndicatorBase: a plain progress indicator that keeps its texts and can be cancelled.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;

import org.jetbrains.annotations.Nullable;

public class ProgressIndicatorBase implements ProgressIndicatorEx {
  private volatile boolean myCanceled;
  private volatile String myText;
  private volatile String myText2;

  @Override
  public void cancel() {
    myCanceled = true;
  }

  @Override
  public boolean isCanceled() {
    return myCanceled;
  }

  @Override
  public void checkCanceled() {
    if (myCanceled) throw new ProcessCanceledException();
  }

  @Override
  public void setText(@Nullable String text) {
    myText = text;
  }

  @Nullable
  public String getText() {
    return myText;
  }

  @Override
  public void setText2(@Nullable String text) {
    myText2 = text;
  }
}
