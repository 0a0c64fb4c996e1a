package com.intellij.lang.javascript.index;

import com.intellij.util.indexing.ID;

/**
 * File-based index of single named entries that framework indexing handlers store for a file (a key and its value each),
 * so that resolve results built on them can depend on its modification stamp.
 */
public final class JSCustomSingleEntriesIndex {
  public static final ID<String, String> INDEX_ID = ID.create("js.custom.single.entries");

  private JSCustomSingleEntriesIndex() {
  }
}
