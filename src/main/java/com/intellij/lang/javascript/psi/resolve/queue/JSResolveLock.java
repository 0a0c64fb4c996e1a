/*
 * A one-way done flag shared across threads: complete and cancel both set it, and nothing clears
 * it.
 */
package com.intellij.lang.javascript.psi.resolve.queue;

public class JSResolveLock {

  private volatile boolean myIsDone = false;

  public void complete() {
    myIsDone = true;
  }

  public void cancel() {
    myIsDone = true;
  }

  public boolean isDone() {
    return myIsDone;
  }

}
