// Stand-in for the host platform's EmptyProgressIndicator: a progress indicator shown nowhere, which keeps its state.
package com.intellij.openapi.progress;

/**
 * Text, fraction and saved states are kept here, unlike the platform's EmptyProgressIndicator,
 * whose text and fraction setters, pushState and popState do nothing.
 */
public class EmptyProgressIndicator implements ProgressIndicator {
  /** The indicator given, or a new empty one for null. */
  public static @org.jetbrains.annotations.NotNull ProgressIndicator notNullize(@org.jetbrains.annotations.Nullable ProgressIndicator indicator) {
    return indicator != null ? indicator : new EmptyProgressIndicator();
  }

  private volatile boolean myCanceled;
  private volatile boolean myIndeterminate;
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

  private final java.util.Deque<Object[]> myStates = new java.util.ArrayDeque<>();

  @Override
  public synchronized void pushState() {
    myStates.push(new Object[]{myText, myFraction, myIndeterminate});
  }

  @Override
  public synchronized void popState() {
    Object[] state = myStates.pop();
    myText = (String)state[0];
    myFraction = (Double)state[1];
    myIndeterminate = (Boolean)state[2];
  }
}
