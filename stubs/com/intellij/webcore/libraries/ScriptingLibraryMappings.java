// Stand-in for the host platform's ScriptingLibraryMappings: the scripting libraries associated with a project.
package com.intellij.webcore.libraries;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class ScriptingLibraryMappings {
  private final Set<String> myProjectLibraries = ConcurrentHashMap.newKeySet();

  public boolean isAssociatedWithProject(@NotNull String libraryName) {
    return myProjectLibraries.contains(libraryName);
  }
}
