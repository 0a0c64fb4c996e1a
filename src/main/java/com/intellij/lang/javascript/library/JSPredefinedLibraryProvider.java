package com.intellij.lang.javascript.library;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the predefined JavaScript libraries (definition files bundled with a plug-in) that a project sees without
 * configuring them.
 */
public abstract class JSPredefinedLibraryProvider {
  public static final ExtensionPointName<JSPredefinedLibraryProvider> EP_NAME =
    ExtensionPointName.create("JavaScript.predefinedLibraryProvider");

  /**
   * Marks a file as one bundled with a plug-in as a predefined library.
   */
  public static final Key<Boolean> BUNDLED_LIBRARY_FILE = Key.create("JS_BUNDLED_LIBRARY_FILE");

  public abstract ScriptingLibraryModel @NotNull [] getPredefinedLibraries(@NotNull Project project);

  /**
   * Files whose global declarations are always processed, whatever the project's libraries.
   */
  public Collection<VirtualFile> getFilesForGlobalsProcessing() {
    return Collections.emptySet();
  }

  /**
   * The files of every provider that must be indexed whatever the project: those processed for their globals.
   */
  public static @NotNull Set<VirtualFile> getAllRequiredLibraryFilesToIndex() {
    Set<VirtualFile> result = new HashSet<>();
    for (JSPredefinedLibraryProvider provider : EP_NAME.getExtensionList()) {
      for (VirtualFile file : provider.getFilesForGlobalsProcessing()) {
        if (file != null) result.add(file);
      }
    }
    return result;
  }
}
