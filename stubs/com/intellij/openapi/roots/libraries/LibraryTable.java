// Stand-in for the host platform's LibraryTable: a project's libraries and the listeners told of changes to them.
package com.intellij.openapi.roots.libraries;

import com.intellij.util.EventDispatcher;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LibraryTable {
  private final EventDispatcher<Listener> myDispatcher = EventDispatcher.create(Listener.class);
  private final List<Library> myLibraries = new ArrayList<>();

  public synchronized @Nullable Library getLibraryByName(@NotNull String name) {
    for (Library library : myLibraries) {
      if (name.equals(library.getName())) return library;
    }
    return null;
  }

  public synchronized Library @NotNull [] getLibraries() {
    return myLibraries.toArray(new Library[0]);
  }

  /** Adds a library without roots under the name. */
  public synchronized @NotNull Library createLibrary(@Nullable String name) {
    // The platform tells listeners of an added library; this stub adds it silently, so its
    // dispatcher never fires here.
    Library library = new Library(name, List.of());
    myLibraries.add(library);
    return library;
  }

  public void addListener(@NotNull Listener listener) {
    myDispatcher.addListener(listener);
  }

  public void removeListener(@NotNull Listener listener) {
    myDispatcher.removeListener(listener);
  }

  public interface Listener extends EventListener {
    default void afterLibraryRenamed(@NotNull Library library, @Nullable String oldName) {
    }
  }
}
