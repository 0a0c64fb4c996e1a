// Stand-in for the host platform's Disposable: an object that releases its resources when disposed (see Disposer).
package com.intellij.openapi;

public interface Disposable {
  void dispose();

  interface Parent extends Disposable {
    void beforeTreeDispose();
  }
}
