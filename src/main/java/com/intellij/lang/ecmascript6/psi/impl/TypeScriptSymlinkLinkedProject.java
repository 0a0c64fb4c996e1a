/*
 * Maps files both ways between a source root and an output directory inside a linked package.
 * getLinkedPath turns a source file into a package-name-prefixed import path that points into the
 * output directory, but only when the target or a matching declaration file exists in the package.
 * getSourceFileByLinkedFile goes the other way, resolving a linked file's canonical path back to
 * the mirrored source directory or to a sibling TypeScript source file.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptSymlinkLinkedProject extends JSSymlinkLinkedProject {

  private final @NotNull VirtualFile mySourceRoot;
  private final @NotNull VirtualFile myOutDir;

  public TypeScriptSymlinkLinkedProject(@NotNull VirtualFile importRoot,
                                        @NotNull VirtualFile linkedPackage,
                                        @NotNull VirtualFile sourceRoot,
                                        @NotNull VirtualFile outDir,
                                        @NotNull String packageName) {
    super(importRoot, linkedPackage, packageName);
    mySourceRoot = sourceRoot;
    myOutDir = outDir;
  }

  @Override
  public @Nullable String getLinkedPath(@NotNull VirtualFile sourceFile) {
    // For example, with source root src, inherited source root pkgRoot and out dir pkgRoot/dist,
    // src/util/a.ts gives "util/a.ts", outPath "dist" and subPath "dist/util/a.ts", which returns
    // "pkg/dist/util/a.ts". An empty outPath gives "pkg/util/a.ts".
    String path = VfsUtilCore.getRelativePath(sourceFile, mySourceRoot);
    if (path == null) return null;
    String pathToFile = path.isEmpty() ? "" : "/" + path;
    String outPath = VfsUtilCore.getRelativePath(myOutDir, getSourceRoot());
    if (outPath == null) return null;
    String subPath = outPath + pathToFile;
    if (!validatePath(subPath)) {
      return null;
    }
    String pathToOutputDir = outPath.isEmpty() ? subPath : "/" + subPath;
    return getPackageName() + pathToOutputDir;
  }

  /**
   * A path that exists in the linked package is valid. Otherwise a non-declaration TypeScript path
   * is valid only if its declaration counterpart exists, for example dist/a.d.ts for dist/a.ts
   * when the extension map pairs those two.
   */
  private boolean validatePath(@NotNull String subPath) {
    if (getLinkedPackageRoot().findFileByRelativePath(subPath) == null) {
      if (TypeScriptUtil.isDefinitionFile(subPath)) return false;
      String tsLikeExtension = JSFileReferencesUtil.findExtension(subPath, TypeScriptUtil.TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS);
      if (tsLikeExtension == null) return false;
      String dts = TypeScriptUtil.TS_SOURCE_TO_DECLARATION_EXTENSION.get(tsLikeExtension);
      if (dts == null) return false;
      String dtsFile = JSFileReferencesUtil.trimExistingExtension(subPath, tsLikeExtension) + dts;
      return getLinkedPackageRoot().findFileByRelativePath(dtsFile) != null;
    }
    return true;
  }

  @Override
  public @Nullable VirtualFile getSourceFileByLinkedFile(@NotNull VirtualFile file) {
    // Resolving the canonical file follows the link into real output, so its location relative to
    // the out dir can be mirrored under the source root.
    VirtualFile canonicalFile = file.getCanonicalFile();
    if (canonicalFile == null) return null;

    boolean isDirectory = file.isDirectory();

    String relativeOutPath = VfsUtilCore.getRelativePath(isDirectory ? canonicalFile : canonicalFile.getParent(), myOutDir);
    VirtualFile directory = relativeOutPath == null ? null : mySourceRoot.findFileByRelativePath(relativeOutPath);
    if (directory == null) return null;
    // The mirrored directory must stay within the inherited source root, otherwise no source is
    // reported.
    if (!VfsUtilCore.isAncestor(getSourceRoot(), directory, false)) {
      return null;
    }
    if (isDirectory) {
      return directory;
    }
    // When several source extensions match, the first in
    // TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS order wins.
    return ContainerUtil.getFirstItem(findSiblingSourceFiles(file, directory));
  }

  private static @NotNull List<VirtualFile> findSiblingSourceFiles(@NotNull VirtualFile dtsFile, @NotNull VirtualFile parent) {
    // Stripping any TypeScript extension, declaration ones included, turns a.d.ts into a, so the
    // loop looks for a plus each source extension in the parent.
    String name = JSFileReferencesUtil.getFileNameWithoutExtension(dtsFile.getName(), TypeScriptUtil.TYPESCRIPT_EXTENSIONS);
    List<VirtualFile> result = new SmartList<>();
    for (String dt : TypeScriptUtil.TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS) {
      ContainerUtil.addIfNotNull(result, parent.findChild(name + dt));
    }
    return result;
  }
}
