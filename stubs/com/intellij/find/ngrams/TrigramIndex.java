// Stand-in for the host platform's TrigramIndex: the index of the text trigrams of files (full-text search); its name.
package com.intellij.find.ngrams;

import com.intellij.util.indexing.ID;

public final class TrigramIndex {
  public static final ID<Integer, Void> INDEX_ID = ID.create("Trigram.Index");

  private TrigramIndex() {
  }
}
