// Stand-in for the host platform's ElementProducer: makes a new element for a table or list editor.
package com.intellij.util.ui;

public interface ElementProducer<T> {
  T createElement();

  boolean canCreateElement();
}
