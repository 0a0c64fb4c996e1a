package com.intellij.lang.javascript.library;

/**
 * Marks an additional library roots provider whose synthetic libraries hold JavaScript or TypeScript sources.
 */
public interface JSSyntheticLibraryProvider {
}
