// Stand-in for the version control log's PermanentGraph: only the orders the log sorts commits in.
package com.intellij.vcs.log.graph;

public interface PermanentGraph {
  enum SortType {
    Normal, Bek, LinearBek
  }
}
