// Stand-in for the host platform's EmptyRunnable: a Runnable that does nothing.
package com.intellij.openapi.util;

public final class EmptyRunnable implements Runnable {
  public static final Runnable INSTANCE = new EmptyRunnable();

  public static Runnable getInstance() {
    return INSTANCE;
  }

  @Override
  public void run() {
  }
}
