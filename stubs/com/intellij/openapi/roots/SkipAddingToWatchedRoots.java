// Stand-in for the host platform's SkipAddingToWatchedRoots: marks a file-index contributor whose roots get no file watchers.
package com.intellij.openapi.roots;

public interface SkipAddingToWatchedRoots {
}
