// Stand-in for the host debugger framework's XValueChildrenList: named children of a value, in order.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class XValueChildrenList {
  /**
   * Unlike the framework's EMPTY, which is built on unmodifiable lists so that add throws, this
   * one can grow, and an add on it changes it for every user.
   */
  public static final XValueChildrenList EMPTY = new XValueChildrenList(0);

  private final List<String> myNames;
  private final List<XValue> myValues;

  public XValueChildrenList(int initialCapacity) {
    myNames = new ArrayList<>(initialCapacity);
    myValues = new ArrayList<>(initialCapacity);
  }

  public XValueChildrenList() {
    this(4);
  }

  public static @NotNull XValueChildrenList singleton(@NotNull String name, @NotNull XValue value) {
    XValueChildrenList list = new XValueChildrenList(1);
    list.add(name, value);
    return list;
  }

  public static @NotNull XValueChildrenList singleton(@NotNull XNamedValue value) {
    return singleton(value.getName(), value);
  }

  public void add(@NotNull String name, @NotNull XValue value) {
    myNames.add(name);
    myValues.add(value);
  }

  public void add(@NotNull XNamedValue value) {
    add(value.getName(), value);
  }

  public int size() {
    return myValues.size();
  }

  public @NotNull String getName(int i) {
    return myNames.get(i);
  }

  public @NotNull XValue getValue(int i) {
    return myValues.get(i);
  }
}
