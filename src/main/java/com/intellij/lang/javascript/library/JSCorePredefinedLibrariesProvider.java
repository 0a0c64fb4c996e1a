package com.intellij.lang.javascript.library;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The predefined library files (core JavaScript, DOM and others) bundled with the plug-in.
 */
public final class JSCorePredefinedLibrariesProvider {

  private JSCorePredefinedLibrariesProvider() {
  }

  /**
   * All bundled predefined library files; the plug-in bundles none here.
   */
  public static @NotNull Set<VirtualFile> getAllJSPredefinedLibraryFiles() {
    return Collections.emptySet();
  }

  /**
   * The bundled core JavaScript definition files; the plug-in bundles none here.
   */
  public static @NotNull Set<VirtualFile> getJavaScriptCorePredefinedLibraryFiles() {
    return Collections.emptySet();
  }

  /**
   * The bundled ECMAScript 6 definition files; the plug-in bundles none here.
   */
  public static @NotNull Set<VirtualFile> getES6CorePredefinedLibraryFiles() {
    return Collections.emptySet();
  }

  /**
   * The bundled Flow library definition files (Flow's own declarations of the JavaScript and DOM API); the plug-in bundles none here.
   */
  public static @NotNull Set<VirtualFile> getFlowJSPredefinedLibraryFiles() {
    return Collections.emptySet();
  }

  /**
   * The bundled Flow core definition files; the plug-in bundles none here.
   */
  public static @NotNull Set<VirtualFile> getFlowJSCorePredefinedLibraryFiles() {
    return Collections.emptySet();
  }

  /**
   * The bundled React definition files, which get no TypeScript module augmentations; the plug-in bundles none here.
   */
  public static @NotNull Set<VirtualFile> getReactPredefinedLibraryFiles() {
    return Collections.emptySet();
  }

  /**
   * The TypeScript standard library files (lib*.d.ts) directly in the directory whose names pass the filter, found in the
   * local file system (refreshed first when asked).
   */
  public static @NotNull List<VirtualFile> getLibFilesByIO(@NotNull File directory,
                                                           @NotNull Condition<? super String> nameFilter,
                                                           boolean refresh) {
    List<VirtualFile> result = new ArrayList<>();
    File[] files = directory.listFiles((dir, name) -> name.startsWith("lib") && name.endsWith(".d.ts") && nameFilter.value(name));
    if (files == null) return result;
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    for (File file : files) {
      VirtualFile virtualFile = refresh ? fileSystem.refreshAndFindFileByIoFile(file) : fileSystem.findFileByIoFile(file);
      if (virtualFile != null) result.add(virtualFile);
    }
    return result;
  }

  /** Whether the element comes from a bundled predefined library file. */
  public static boolean isLibraryElement(@Nullable PsiElement element) {
    return element != null && isCoreLibraryFile(PsiUtilCore.getVirtualFile(element));
  }

  public static boolean isCoreLibraryFile(@Nullable VirtualFile file) {
    return file != null && getAllJSPredefinedLibraryFiles().contains(file);
  }

  /**
   * Whether the name is that of a library file describing the browser's API (the TypeScript {@code lib.dom*} and
   * {@code lib.webworker*} definitions).
   */
  public static boolean isWebLibraryFileName(@NotNull String fileName) {
    return fileName.startsWith("lib.dom") || fileName.startsWith("lib.webworker");
  }
}
