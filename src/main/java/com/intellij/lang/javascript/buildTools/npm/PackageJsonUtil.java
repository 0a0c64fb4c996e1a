package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;

import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finding package.json files: the one of a folder, and the ones above a file.
 */
public final class PackageJsonUtil {
  @NonNls private static final String FILE_NAME = "package.json";

  private PackageJsonUtil() {
  }

  @Contract("null -> false")
  public static boolean isPackageJsonFile(@Nullable VirtualFile file) {
    return file != null && !file.isDirectory() && FILE_NAME.equals(file.getName());
  }

  @Contract("null -> false")
  public static boolean isPackageJsonFile(@Nullable PsiElement element) {
    PsiFile file = element != null ? element.getContainingFile() : null;
    return file != null && file == element && isPackageJsonFile(file.getOriginalFile().getVirtualFile());
  }

  /**
   * The top-level property of the JSON file that holds the element (or is it), or null when the element is outside
   * every top-level property.
   */
  public static @Nullable com.intellij.json.psi.JsonProperty findContainingTopLevelProperty(@Nullable PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof com.intellij.json.psi.JsonProperty property &&
          current.getParent() instanceof com.intellij.json.psi.JsonObject &&
          current.getParent().getParent() instanceof com.intellij.json.psi.JsonFile) {
        return property;
      }
    }
    return null;
  }

  /**
   * The package.json directly in the folder, or null.
   */
  public static @Nullable VirtualFile findChildPackageJsonFile(@Nullable VirtualFile dir) {
    if (dir == null || !dir.isValid() || !dir.isDirectory()) return null;
    VirtualFile child = dir.findChild(FILE_NAME);
    return isPackageJsonFile(child) ? child : null;
  }

  /**
   * The nearest package.json at or above the file or folder, wherever it lies.
   */
  public static @Nullable VirtualFile findUpPackageJson(@NotNull VirtualFile fileOrDir) {
    VirtualFile[] found = new VirtualFile[1];
    processUpPackageJsonFilesInAllScope(fileOrDir, packageJson -> {
      found[0] = packageJson;
      return false;
    });
    return found[0];
  }

  /**
   * Hands the package.json files at and above the file or folder, nearest first, to the processor while they lie in the
   * project's content; false when the processor stopped.
   */
  public static boolean processUpPackageJsonFiles(@NotNull Project project,
                                                  @NotNull VirtualFile fileOrDir,
                                                  @NotNull Processor<? super VirtualFile> processor) {
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    VirtualFile dir = fileOrDir.isDirectory() ? fileOrDir : fileOrDir.getParent();
    while (dir != null && fileIndex.isInContent(dir)) {
      VirtualFile packageJson = findChildPackageJsonFile(dir);
      if (packageJson != null && !processor.process(packageJson)) return false;
      dir = dir.getParent();
    }
    return true;
  }

  /**
   * As {@link #processUpPackageJsonFiles}, up to the file system's root, in or out of the project.
   */
  public static boolean processUpPackageJsonFilesInAllScope(@NotNull VirtualFile fileOrDir,
                                                            @NotNull Processor<? super VirtualFile> processor) {
    VirtualFile dir = fileOrDir.isDirectory() ? fileOrDir : fileOrDir.getParent();
    while (dir != null) {
      VirtualFile packageJson = findChildPackageJsonFile(dir);
      if (packageJson != null && !processor.process(packageJson)) return false;
      dir = dir.getParent();
    }
    return true;
  }

  /**
   * The first non-null result of the function over the package.json files above the file in the project, nearest first.
   */
  public static <T> @Nullable T processUpPackageJsonFilesAndFindFirst(@NotNull Project project,
                                                                      @NotNull VirtualFile fileOrDir,
                                                                      @NotNull Function<? super VirtualFile, ? extends T> function) {
    Object[] result = new Object[1];
    processUpPackageJsonFiles(project, fileOrDir, packageJson -> {
      result[0] = function.apply(packageJson);
      return result[0] == null;
    });
    //noinspection unchecked
    return (T)result[0];
  }

  /**
   * The file as a package.json JSON file, or null when it is another file.
   */
  public static @Nullable com.intellij.json.psi.JsonFile asPackageJsonFile(@Nullable PsiElement file) {
    return file instanceof com.intellij.json.psi.JsonFile jsonFile && isPackageJsonFile(jsonFile) ? jsonFile : null;
  }

  /**
   * The properties of the package.json's dependencies, devDependencies, peerDependencies and optionalDependencies.
   */
  public static @NotNull java.util.List<com.intellij.json.psi.JsonProperty> getAllDependencies(@NotNull com.intellij.json.psi.JsonFile packageJson) {
    java.util.List<com.intellij.json.psi.JsonProperty> result = new java.util.ArrayList<>();
    if (!(packageJson.getTopLevelValue() instanceof com.intellij.json.psi.JsonObject root)) return result;
    for (String key : new String[]{"dependencies", "devDependencies", "peerDependencies", "optionalDependencies"}) {
      if (root.findProperty(key) != null && root.findProperty(key).getValue() instanceof com.intellij.json.psi.JsonObject dependencies) {
        result.addAll(dependencies.getPropertyList());
      }
    }
    return result;
  }

  /**
   * The property declaring the dependency in the package.json's dependencies, devDependencies, peerDependencies or
   * optionalDependencies, or null.
   */
  public static @Nullable com.intellij.json.psi.JsonProperty findDependencyByName(@NotNull com.intellij.json.psi.JsonFile packageJson,
                                                                                  @NotNull String name) {
    if (!(packageJson.getTopLevelValue() instanceof com.intellij.json.psi.JsonObject root)) return null;
    for (String key : new String[]{"dependencies", "devDependencies", "peerDependencies", "optionalDependencies"}) {
      if (root.findProperty(key) != null && root.findProperty(key).getValue() instanceof com.intellij.json.psi.JsonObject dependencies) {
        com.intellij.json.psi.JsonProperty property = dependencies.findProperty(name);
        if (property != null) return property;
      }
    }
    return null;
  }

  /**
   * The binary a dependency installs by default: the single command its package.json declares in "bin"
   * ("@playwright/test" gives "playwright"), else its package name without the scope ("@scope/tool" gives "tool").
   */
  public static @Nullable String guessDefaultBinaryNameOfDependency(@NotNull com.intellij.javascript.nodejs.util.NodePackage dependency) {
    String name = dependency.getName();
    if (name == null || name.isEmpty()) return null;
    VirtualFile packageJson = LocalFileSystem.getInstance().findFileByPath(dependency.getSystemIndependentPath() + "/" + FILE_NAME);
    String singleBinName = packageJson != null ? PackageJsonData.getOrCreate(packageJson).getSingleBinName() : null;
    if (singleBinName != null) return singleBinName;
    int slash = name.indexOf('/');
    return name.startsWith("@") && slash >= 0 ? name.substring(slash + 1) : name;
  }
}
