package com.intellij.lang.javascript.modules;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a file sits in an installed package: the package's folder under node_modules, the package's name
 * ("lodash", "@scope/name", "@types/node"), and the node_modules folder that module names are counted from.
 */
public final class JSNodeModuleStructure {
  @NonNls private static final String NODE_MODULES = "node_modules";
  @NonNls private static final String TYPES_PREFIX = "@types/";

  /** The package's folder, e.g. node_modules/@scope/name. */
  public final @NotNull VirtualFile moduleDirectory;
  /** The node_modules folder that holds the package. */
  public final @NotNull VirtualFile directoryToCalcModuleName;
  private final @NotNull String myPackageName;

  private JSNodeModuleStructure(@NotNull VirtualFile moduleDirectory,
                                @NotNull VirtualFile directoryToCalcModuleName,
                                @NotNull String packageName) {
    this.moduleDirectory = moduleDirectory;
    this.directoryToCalcModuleName = directoryToCalcModuleName;
    myPackageName = packageName;
  }

  /**
   * The structure of the innermost installed package that holds the file (or is the folder), or null when no
   * node_modules folder is above it.
   */
  public static @Nullable JSNodeModuleStructure getStructure(@NotNull Project project, @NotNull VirtualFile file) {
    VirtualFile below = null;
    VirtualFile current = file;
    while (current != null) {
      VirtualFile parent = current.getParent();
      if (parent != null && NODE_MODULES.equals(parent.getName())) {
        if (!current.getName().startsWith("@")) {
          return new JSNodeModuleStructure(current, parent, current.getName());
        }
        // a scope folder: the package is the folder below it
        return below == null ? null : new JSNodeModuleStructure(below, parent, current.getName() + "/" + below.getName());
      }
      below = current;
      current = parent;
    }
    return null;
  }

  public @NotNull String getPackageName() {
    return myPackageName;
  }

  public boolean isFromTypes() {
    return myPackageName.startsWith(TYPES_PREFIX);
  }

  /**
   * The package that a types package describes ("@types/scope__name" describes "@scope/name"); other packages name
   * themselves.
   */
  public @NotNull String getOriginalPackageName() {
    if (!isFromTypes()) return myPackageName;
    String name = myPackageName.substring(TYPES_PREFIX.length());
    int separator = name.indexOf("__");
    return separator > 0 ? "@" + name.substring(0, separator) + "/" + name.substring(separator + 2) : name;
  }

  /**
   * The path of the package folder or of a file in it, counted from node_modules, e.g. "@scope/name/lib/index.js".
   */
  public @NotNull String getNodeModulePath(@NotNull VirtualFile moduleOrFile) {
    String path = VfsUtilCore.getRelativePath(moduleOrFile, directoryToCalcModuleName, '/');
    return path != null ? path : myPackageName;
  }
}
