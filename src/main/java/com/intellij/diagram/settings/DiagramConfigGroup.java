/*
 * A named list of DiagramConfigElement settings that can grow. Elements stay in the order they
 * were added, duplicates are kept, and the name is what toString prints in the settings tree.
 */
package com.intellij.diagram.settings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A named group of switchable settings in the diagram settings tree.
 */
public class DiagramConfigGroup {
  /**
   * A shared zero-length array for providers that have no setting groups.
   */
  public static final DiagramConfigGroup @NotNull [] EMPTY = new DiagramConfigGroup[0];

  private final @NotNull String myName;
  private final @NotNull List<DiagramConfigElement> myElements = new ArrayList<>();

  public DiagramConfigGroup(@NotNull @Nls String name) {
    myName = name;
  }

  public void addElement(@NotNull DiagramConfigElement element) {
    myElements.add(element);
  }

  public @NotNull List<DiagramConfigElement> getElements() {
    // Returns the live list, so changes made through it change the group.
    return myElements;
  }

  public @NotNull @Nls String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
