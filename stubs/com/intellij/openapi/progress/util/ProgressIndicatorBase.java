// Stand-in for the host platform's ProgressIndicatorBase: a progress indicator that keeps its state and shows nothing.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

/**
 * pushState and popState are the interface's empty defaults here, so nothing is saved or restored,
 * unlike the platform's ProgressIndicatorBase, which stacks text and fraction.
 */
public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean myCanceled;
  private volatile boolean myIndeterminate = true;
  private volatile String myText;
  private volatile String myText2;
  private volatile double myFraction;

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
  public boolean isIndeterminate() {
    return myIndeterminate;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    myIndeterminate = indeterminate;
  }

  @Override
  public void setText(String text) {
    myText = text;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public void setText2(String text) {
    myText2 = text;
  }

  @Override
  public String getText2() {
    return myText2;
  }

  @Override
  public void setFraction(double fraction) {
    myFraction = fraction;
  }

  @Override
  public double getFraction() {
    return myFraction;
  }
}
