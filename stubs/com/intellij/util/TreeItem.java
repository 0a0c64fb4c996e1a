// Stand-in for the host platform's TreeItem: a node of a tree that holds one piece of data.
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeItem<Data> {
  private final Data myData;
  private @Nullable TreeItem<Data> myParent;
  private final List<TreeItem<Data>> myChildren = new ArrayList<>();

  public TreeItem(Data data) {
    myData = data;
  }

  public Data getData() {
    return myData;
  }

  public @Nullable TreeItem<Data> getParent() {
    return myParent;
  }

  public @NotNull List<TreeItem<Data>> getChildren() {
    return myChildren;
  }

  public void addChild(@NotNull TreeItem<Data> child) {
    child.myParent = this;
    myChildren.add(child);
  }
}
