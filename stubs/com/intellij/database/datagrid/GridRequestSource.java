// Stand-in for the data-grid plug-in's GridRequestSource: where a request to the grid came from.
package com.intellij.database.datagrid;

public final class GridRequestSource {
  private GridRequestSource() {
  }

  /** The place (a UI part, a script, ...) that asked. */
  public interface RequestPlace {
  }
}
