// Stand-in for the remote-servers API's Column: one column of a JTableWrapper table, reading its value from a row.
package com.intellij.remoteServer.util;

import org.jetbrains.annotations.NotNull;

public abstract class Column<T> {
  private final String myName;

  protected Column(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  public abstract Object getColumnValue(T row);
}
