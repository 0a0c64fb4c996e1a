// Stand-in for the host platform's CheckedDisposable: a Disposable that can tell whether it was disposed.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

public interface CheckedDisposable extends Disposable {
  boolean isDisposed();
}
