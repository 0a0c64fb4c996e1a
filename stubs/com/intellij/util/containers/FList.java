// Stand-in for the host platform's FList: an immutable singly linked list that grows at its head.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.AbstractList;

/**
 * Each prepend shares the whole existing list as its tail, so get walks that many tails from the
 * head to reach index i.
 */
public final class FList<E> extends AbstractList<E> {
  private static final FList<?> EMPTY = new FList<>(null, null, 0);

  private final E myHead;
  private final FList<E> myTail;
  private final int mySize;

  private FList(E head, FList<E> tail, int size) {
    myHead = head;
    myTail = tail;
    mySize = size;
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull FList<E> emptyList() {
    return (FList<E>)EMPTY;
  }

  public @NotNull FList<E> prepend(E element) {
    return new FList<>(element, this, mySize + 1);
  }

  public E getHead() {
    return myHead;
  }

  public FList<E> getTail() {
    return myTail;
  }

  @Override
  public E get(int index) {
    if (index < 0 || index >= mySize) throw new IndexOutOfBoundsException("index = " + index + ", size = " + mySize);
    FList<E> current = this;
    for (int i = 0; i < index; i++) current = current.myTail;
    return current.myHead;
  }

  @Override
  public int size() {
    return mySize;
  }
}
