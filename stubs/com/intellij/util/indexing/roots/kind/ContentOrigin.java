// Stand-in for the host platform's ContentOrigin: a set of scanned files that is a module's content.
package com.intellij.util.indexing.roots.kind;

public interface ContentOrigin extends IndexableSetOrigin {
}
