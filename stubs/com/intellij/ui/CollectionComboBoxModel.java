// Stand-in for the host platform's CollectionComboBoxModel: a Swing combo-box model over a list.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Backs a combo box with the caller's own list, kept rather than copied, so outside edits fire no
 * events; the first item starts selected, mutators fire matching interval events, and toList and
 * getItems return copies.
 */
public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
  protected final List<T> myItems;
  protected Object mySelection;

  public CollectionComboBoxModel() {
    this(new ArrayList<>());
  }

  public CollectionComboBoxModel(@NotNull List<T> items) {
    this(items, items.isEmpty() ? null : items.get(0));
  }

  public CollectionComboBoxModel(@NotNull List<T> items, @Nullable T selection) {
    myItems = items;
    mySelection = selection;
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  @Override
  public void setSelectedItem(@Nullable Object item) {
    mySelection = item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public @Nullable Object getSelectedItem() {
    return mySelection;
  }

  @SuppressWarnings("unchecked")
  public @Nullable T getSelected() {
    return (T)mySelection;
  }

  /** The items, in order. */
  public @NotNull List<T> toList() {
    return new java.util.ArrayList<>(myItems);
  }

  public @NotNull List<T> getItems() {
    return new ArrayList<>(myItems);
  }

  public void add(T item) {
    myItems.add(item);
    fireIntervalAdded(this, myItems.size() - 1, myItems.size() - 1);
  }

  public void add(@NotNull Collection<? extends T> items) {
    if (items.isEmpty()) return;
    int start = myItems.size();
    myItems.addAll(items);
    fireIntervalAdded(this, start, myItems.size() - 1);
  }

  public void addItem(T item) {
    add(item);
  }

  public void remove(T item) {
    int index = myItems.indexOf(item);
    if (index < 0) return;
    myItems.remove(index);
    fireIntervalRemoved(this, index, index);
  }

  public void removeAll() {
    int size = myItems.size();
    myItems.clear();
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
  }

  public void replaceAll(@NotNull List<? extends T> items) {
    myItems.clear();
    myItems.addAll(items);
    update();
  }

  public boolean contains(T item) {
    return myItems.contains(item);
  }

  public void update() {
    fireContentsChanged(this, -1, -1);
  }
}
