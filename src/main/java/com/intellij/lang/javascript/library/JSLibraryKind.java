package com.intellij.lang.javascript.library;

import com.intellij.openapi.roots.libraries.LibraryKind;

/**
 * The kind of the JavaScript libraries: those whose files are indexed and resolved as JavaScript.
 */
public final class JSLibraryKind extends LibraryKind {
  public static final JSLibraryKind INSTANCE = new JSLibraryKind();

  private JSLibraryKind() {
    super("javaScript");
  }
}
