package com.intellij.lang.javascript.modules.imports;

import org.jetbrains.annotations.NotNull;

/**
 * An element to import together with the module it is imported from.
 */
public interface JSImportDescriptor extends JSImportedElementDescriptor {
  @NotNull
  JSModuleDescriptor getModuleDescriptor();
}
