// Stand-in for the host platform's Disposable: an object that releases its resources when disposed (see Disposer).
package com.intellij.openapi;

public interface Disposable {
  void dispose();

  /** A disposable with nothing of its own to release, only a place in the disposal tree. */
  interface Default extends Disposable {
    @Override
    default void dispose() {
    }
  }

  interface Parent extends Disposable {
    void beforeTreeDispose();
  }
}
