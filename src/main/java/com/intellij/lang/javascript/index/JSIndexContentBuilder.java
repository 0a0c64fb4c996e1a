package com.intellij.lang.javascript.index;

/**
 * Collects what the indexing of one JavaScript file puts into the indexes; the file's custom indexer adds to it.
 */
public class JSIndexContentBuilder {
}
