// Stand-in for the host platform's PeekableIteratorWrapper: an iterator that can look at its next element without taking it.
package com.intellij.util.containers;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class PeekableIteratorWrapper<T> implements Iterator<T> {
  private final Iterator<? extends T> myIterator;
  private T myNext;
  private boolean myHasNext;

  public PeekableIteratorWrapper(Iterator<? extends T> iterator) {
    myIterator = iterator;
    advance();
  }

  private void advance() {
    myHasNext = myIterator.hasNext();
    myNext = myHasNext ? myIterator.next() : null;
  }

  @Override
  public boolean hasNext() {
    return myHasNext;
  }

  @Override
  public T next() {
    if (!myHasNext) throw new NoSuchElementException();
    T result = myNext;
    advance();
    return result;
  }

  public T peek() {
    if (!myHasNext) throw new NoSuchElementException();
    return myNext;
  }
}
