// Stand-in for the host platform's IndexableSetOrigin: where a set of files that indexing scans comes from.
package com.intellij.util.indexing.roots.kind;

public interface IndexableSetOrigin {
}
