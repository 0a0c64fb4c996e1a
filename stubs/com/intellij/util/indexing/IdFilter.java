// Stand-in for the host platform's IdFilter: limits index queries to files with accepted ids.
package com.intellij.util.indexing;

public abstract class IdFilter {
  public abstract boolean containsFileId(int id);
}
