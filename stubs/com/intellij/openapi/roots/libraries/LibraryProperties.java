// Stand-in for the host platform's LibraryProperties: the settings a library of a given kind carries.
package com.intellij.openapi.roots.libraries;

public abstract class LibraryProperties<T> {
}
