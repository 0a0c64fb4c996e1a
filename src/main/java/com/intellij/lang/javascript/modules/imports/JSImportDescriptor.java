package com.intellij.lang.javascript.modules.imports;

import org.jetbrains.annotations.NotNull;

/**
 * An element to import together with the module it is imported from.
 */
public interface JSImportDescriptor extends JSImportedElementDescriptor {
  @NotNull
  JSModuleDescriptor getModuleDescriptor();

  @NotNull
  default String getModuleName() {
    return getModuleDescriptor().getModuleName();
  }

  /**
   * Rank among the descriptors offered for one element, higher first; lowered for paths offered as alternatives.
   */
  default int getPriority() {
    return 1;
  }
}
