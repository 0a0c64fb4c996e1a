package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

/**
 * Takes the import descriptors that {@link JSImportPathBuilder} builds, one by one; returns false to stop.
 */
@FunctionalInterface
public interface JSImportDescriptorProcessor {
  boolean processDescriptor(@NotNull JSImportDescriptor descriptor);

  /**
   * Passes on only the descriptors whose module is a file or directory with a module name
   * ({@link JSModuleNameInfo}), leaving out those that contributors add for other kinds of modules.
   */
  @NotNull
  static JSImportDescriptorProcessor createModuleInfoProcessor(@NotNull JSImportDescriptorProcessor processor,
                                                               @NotNull JSImportExportType importType) {
    return descriptor -> !(descriptor.getModuleDescriptor() instanceof JSModuleNameInfo) || processor.processDescriptor(descriptor);
  }

  /**
   * Hands the module names of the descriptors to a plain processor.
   */
  @NotNull
  static JSImportDescriptorProcessor moduleInfoWrapper(@NotNull Processor<? super JSModuleNameInfo> processor,
                                                       @NotNull JSImportExportType importType) {
    return createModuleInfoProcessor(descriptor -> processor.process((JSModuleNameInfo)descriptor.getModuleDescriptor()), importType);
  }
}
