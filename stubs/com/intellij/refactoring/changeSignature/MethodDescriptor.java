// Stand-in for the host platform's MethodDescriptor: what the change-signature dialog shows of a method and which parts of it may change.
package com.intellij.refactoring.changeSignature;

import java.util.List;

public interface MethodDescriptor<P, V> {
  enum ReadWriteOption { ReadWrite, Read, None }

  List<P> getParameters();

  V getVisibility();

  boolean canChangeVisibility();

  ReadWriteOption canChangeReturnType();
}
