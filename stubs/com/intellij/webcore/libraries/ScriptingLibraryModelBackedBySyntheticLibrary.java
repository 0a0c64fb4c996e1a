// Stand-in for the host platform's ScriptingLibraryModelBackedBySyntheticLibrary: a scripting library whose roots a synthetic library holds.
package com.intellij.webcore.libraries;

import com.intellij.openapi.roots.SyntheticLibrary;
import org.jetbrains.annotations.Nullable;

public interface ScriptingLibraryModelBackedBySyntheticLibrary {
  @Nullable SyntheticLibrary getSyntheticLibrary();
}
