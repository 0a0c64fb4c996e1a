package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Lets other file kinds take part in TypeScript import resolution: files they treat as TypeScript, and extensions that
 * imports must write out.
 */
public interface TypeScriptImportsResolverProvider {
  ExtensionPointName<TypeScriptImportsResolverProvider> EP = ExtensionPointName.create("JavaScript.TypeScript.importsResolverProvider");

  /** Whether the file, though not TypeScript itself, is resolved as TypeScript. */
  boolean isImplicitTypeScriptFile(@NotNull Project project, @NotNull VirtualFile file);

  /** Whether an import of a file with this extension keeps the extension. */
  default boolean useExplicitExtension(@NotNull String extensionWithDot) {
    return false;
  }

  /** The extensions a TypeScript import may leave out: TypeScript's first, then JavaScript's. */
  static String @NotNull [] getAllFileExtensionsWithDot() {
    return TypeScriptUtil.TYPESCRIPT_AND_JS_EXTENSIONS;
  }
}
