// Stand-in for the host platform's SmartList: a list that is cheap when it holds zero or one element (here a plain ArrayList).
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
    super(1);
  }

  public SmartList(E element) {
    super(1);
    add(element);
  }

  public SmartList(Collection<? extends E> elements) {
    super(elements);
  }
}
