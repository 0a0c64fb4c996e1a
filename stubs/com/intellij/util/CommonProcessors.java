// Stand-in for the host platform's CommonProcessors: ready-made processors; FindFirstProcessor keeps the first value and stops.
package com.intellij.util;

public final class CommonProcessors {
  private CommonProcessors() {
  }

  public static class FindFirstProcessor<T> implements Processor<T> {
    private T myValue;

    public boolean isFound() {
      return myValue != null;
    }

    public T getFoundValue() {
      return myValue;
    }

    @Override
    public boolean process(T t) {
      myValue = t;
      return false;
    }
  }
}
