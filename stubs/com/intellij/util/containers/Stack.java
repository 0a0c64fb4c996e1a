// Stand-in for the host platform's Stack: a last-in first-out list over ArrayList.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EmptyStackException;

/**
 * Top is the list's end; peek and pop throw EmptyStackException when empty.
 */
public class Stack<T> extends ArrayList<T> {
  public Stack() {
  }

  public Stack(int initialCapacity) {
    super(initialCapacity);
  }

  public Stack(Collection<? extends T> init) {
    super(init);
  }

  @SafeVarargs
  public Stack(T... items) {
    super(java.util.Arrays.asList(items));
  }

  public void push(T t) {
    add(t);
  }

  public T peek() {
    if (isEmpty()) throw new EmptyStackException();
    return get(size() - 1);
  }

  public T pop() {
    if (isEmpty()) throw new EmptyStackException();
    return remove(size() - 1);
  }

  public boolean empty() {
    return isEmpty();
  }
}
