package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Module descriptor built for a file to import: the import path together with the module file or directory
 * it names and the file it resolves to.
 */
public interface JSModuleNameInfo extends JSModuleDescriptor {

  /**
   * How the extension of the imported file is written in the import path.
   */
  enum ExtensionSettings {
    /**
     * Decided by the code style and the import path strategies.
     */
    DEFAULT,
    /**
     * The path is kept as written.
     */
    EXACT,
    /**
     * The file's own extension is kept.
     */
    FORCE_EXTENSION,
    /**
     * The extension of the emitted JavaScript file is written ({@code .js}, {@code .mjs}, {@code .cjs}).
     */
    FORCE_JS_EXTENSION,
    /**
     * The extension is dropped.
     */
    NO_EXTENSION
  }

  boolean isValid();

  @NotNull
  VirtualFile getModuleFileOrDirectory();

  @NotNull
  VirtualFile getResolvedFile();
}
