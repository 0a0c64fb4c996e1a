// Stand-in for the host platform's LibraryEx: a library with its kind's properties.
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryProperties;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The platform's LibraryEx is an interface; this stub is a class.
 */
public class LibraryEx extends Library {
  private final LibraryProperties<?> myProperties;

  public LibraryEx(@Nullable String name, @NotNull List<String> urls, @Nullable LibraryProperties<?> properties) {
    super(name, urls);
    myProperties = properties;
  }

  public @Nullable LibraryProperties<?> getProperties() {
    return myProperties;
  }
}
