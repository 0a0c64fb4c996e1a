package com.intellij.lang.typescript.library;

import com.intellij.lang.javascript.config.graph.JSImportGraph;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.vfs.VirtualFile;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Set;

/**
 * The TypeScript standard library files (lib.*.d.ts) that the project's code is checked against.
 */
@Service(Service.Level.PROJECT)
public final class TypeScriptLibraryProvider {
  private static final String TYPESCRIPT_LIB_DIRECTORY = "lib";
  private static final String TYPESCRIPT_PACKAGE = "typescript";

  private final @NotNull Project myProject;

  public TypeScriptLibraryProvider(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull TypeScriptLibraryProvider getService(@NotNull Project project) {
    return project.getService(TypeScriptLibraryProvider.class);
  }

  /**
   * The TypeScript standard library files the project sees: the bundled ones.
   */
  public static @NotNull Set<VirtualFile> getAllLibraries(@NotNull Project project) {
    return getService(project).getAllBundledLibraries();
  }

  /**
   * The standard library files bundled with the plug-in; the plug-in bundles none here.
   */
  public @NotNull Set<VirtualFile> getAllBundledLibraries() {
    return Collections.emptySet();
  }

  /**
   * The file ids of the bundled standard library files (bundled) or of the custom service libraries (not bundled: the
   * standard library files of the chosen TypeScript package).
   */
  public @NotNull IntSet getLibrariesIds(boolean bundled) {
    IntSet ids = new IntOpenHashSet();
    if (bundled) {
      for (VirtualFile file : getAllBundledLibraries()) ids.add(JSImportGraph.getFileId(file));
    }
    else {
      for (SyntheticLibrary library : new TypeScriptCustomServiceLibrariesRootsProvider().getAdditionalProjectLibraries(myProject)) {
        for (VirtualFile file : library.getSourceRoots()) ids.add(JSImportGraph.getFileId(file));
      }
    }
    return ids;
  }

  /**
   * The file ids of the libraries every TypeScript file sees: the bundled and the custom ones.
   */
  public @NotNull IntSet getEffectiveLibrariesIds() {
    IntSet ids = getLibrariesIds(true);
    ids.addAll(getLibrariesIds(false));
    return ids;
  }

  /**
   * True for a bundled standard library file.
   */
  public boolean isLibraryFile(@Nullable VirtualFile file) {
    return file != null && getAllBundledLibraries().contains(file);
  }

  /**
   * True for a bundled standard library file, and for a standard library file of a TypeScript package
   * ({@code typescript/lib/lib.dom.d.ts}).
   */
  public static boolean isLibraryOrBundledLibraryFile(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) return false;
    if (getService(project).getAllBundledLibraries().contains(file)) return true;
    String name = file.getName();
    VirtualFile directory = file.getParent();
    VirtualFile packageDirectory = directory != null ? directory.getParent() : null;
    return !TypeScriptLibraries.trimLibFileName(name).equals(name) &&
           directory != null && TYPESCRIPT_LIB_DIRECTORY.equals(directory.getName()) &&
           packageDirectory != null && TYPESCRIPT_PACKAGE.equals(packageDirectory.getName());
  }

  /**
   * The bundled standard library file of the short name ("es2015" for lib.es2015.d.ts), or null.
   */
  public @Nullable VirtualFile findLibraryByShortName(@NotNull String shortName) {
    for (VirtualFile file : getAllBundledLibraries()) {
      if (TypeScriptLibraries.trimLibFileName(file.getName()).equals(shortName)) return file;
    }
    return null;
  }
}
