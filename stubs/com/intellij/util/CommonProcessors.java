// Stand-in for the host platform's CommonProcessors: ready-made processors; FindFirstProcessor keeps the first value and stops.
package com.intellij.util;

public final class CommonProcessors {
  private CommonProcessors() {
  }

  /** Keeps every value it is given and goes on. */
  public static class CollectProcessor<T> implements Processor<T> {
    private final java.util.List<T> myResults = new java.util.ArrayList<>();

    public java.util.@org.jetbrains.annotations.NotNull Collection<T> getResults() {
      return myResults;
    }

    @Override
    public boolean process(T t) {
      myResults.add(t);
      return true;
    }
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
