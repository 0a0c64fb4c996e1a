// Stand-in for the host platform's SortedListModel: a Swing list model that keeps its items sorted by a comparator.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedListModel<T> extends AbstractListModel<T> {
  private final List<T> myItems = new ArrayList<>();
  private final Comparator<? super T> myComparator;

  public SortedListModel(@NotNull Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  public int add(T item) {
    int index = 0;
    while (index < myItems.size() && myComparator.compare(myItems.get(index), item) <= 0) index++;
    myItems.add(index, item);
    fireIntervalAdded(this, index, index);
    return index;
  }

  public void addAll(@NotNull Collection<? extends T> items) {
    for (T item : items) add(item);
  }

  public void remove(T item) {
    int index = myItems.indexOf(item);
    if (index >= 0) {
      myItems.remove(index);
      fireIntervalRemoved(this, index, index);
    }
  }

  public void removeAll() {
    int size = myItems.size();
    if (size == 0) return;
    myItems.clear();
    fireIntervalRemoved(this, 0, size - 1);
  }

  public @NotNull List<T> getItems() {
    return new ArrayList<>(myItems);
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  public T get(int index) {
    return getElementAt(index);
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }
}
