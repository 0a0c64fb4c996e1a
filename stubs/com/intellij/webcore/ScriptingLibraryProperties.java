// Stand-in for the host platform's ScriptingLibraryProperties: the source files of a scripting (JavaScript) library.
package com.intellij.webcore;

import com.intellij.openapi.roots.libraries.LibraryProperties;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ScriptingLibraryProperties extends LibraryProperties<ScriptingLibraryProperties> {
  private final List<String> mySourceFilesUrls;

  public ScriptingLibraryProperties(@NotNull List<String> sourceFilesUrls) {
    mySourceFilesUrls = sourceFilesUrls;
  }

  public @NotNull List<String> getSourceFilesUrls() {
    return mySourceFilesUrls;
  }
}
