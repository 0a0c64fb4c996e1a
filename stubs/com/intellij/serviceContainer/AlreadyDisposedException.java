// Stand-in for the host platform's AlreadyDisposedException: work asked of something already disposed.
package com.intellij.serviceContainer;

import java.util.concurrent.CancellationException;

public class AlreadyDisposedException extends CancellationException {
  public AlreadyDisposedException(String message) {
    super(message);
  }
}
