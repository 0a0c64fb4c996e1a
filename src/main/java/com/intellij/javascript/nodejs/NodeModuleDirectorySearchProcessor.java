/*
 * Resolves a module path against a base directory the way Node does, with TypeScript-aware
 * variants. A name is split into a parent directory and a last segment. An exact file match wins
 * first, then the segment with each configured extension in order, and finally the segment loaded
 * as a directory. Directory loading consults package.json (its main or typings entry) and
 * otherwise falls back to an index file. doResolveModule and loadDirectory call each other, but
 * the inner calls always pass respectPackageJson false, which ends the recursion.
 */
package com.intellij.javascript.nodejs;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.frameworks.modules.JSDirectorySearchProcessor;
import com.intellij.lang.typescript.modules.TypeScriptNodeSearchProcessor;
import com.intellij.lang.typescript.modules.TypeScriptTypingsMapper;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves files and directories as Node.js modules, and additionally:
 *
 * <li/> tries all the configured extensions
 * <li/> understands {@code typings} property in the {@code package.json}
 */
public class NodeModuleDirectorySearchProcessor implements JSDirectorySearchProcessor {
  /**
   * Shared default instance using NodeModuleSearchUtil's standard extension order.
   */
  public static final NodeModuleDirectorySearchProcessor PROCESSOR = new NodeModuleDirectorySearchProcessor();
  public static final String INDEX_NAME = "index";

  /**
   * Suffixes appended to the last name segment, tried in array order; the first one that matches
   * wins.
   */
  private final String[] myExtensionsWithDot;

  public NodeModuleDirectorySearchProcessor() {
    this(NodeModuleSearchUtil.FILE_EXTENSIONS_IN_ORDER);
  }

  public NodeModuleDirectorySearchProcessor(String @NotNull [] extensionsWithDot) {
    myExtensionsWithDot = extensionsWithDot;
  }

  /**
   * Returns a shared singleton, either the TypeScript one or the plain one depending on the
   * element's dialect.
   */
  @NotNull
  public static NodeModuleDirectorySearchProcessor forElement(@NotNull PsiElement element) {
    NodeModuleDirectorySearchProcessor processor = DialectDetector.isTypeScript(element) ?
                                                   TypeScriptNodeSearchProcessor.TS_PROCESSOR :
                                                   PROCESSOR;

    return processor;
  }

  @NotNull
  public static NodeModuleDirectorySearchProcessor forElement(@NotNull PsiElement element, String @NotNull [] extensionsWithDot) {
    // Creates a new processor on each call, because the extension list is custom.
    return DialectDetector.isTypeScript(element) ?
           new TypeScriptNodeSearchProcessor(extensionsWithDot) :
           new NodeModuleDirectorySearchProcessor(extensionsWithDot);
  }

  /**
   * Returns null when nothing matches. When a module source root is given, it is stored in the
   * result together with the matched file.
   */
  @Nullable
  public ResolvedModuleInfo doResolveModule(@Nullable VirtualFile moduleSourceRoot,
                                          @NotNull ModuleType type,
                                          @NotNull VirtualFile baseDir,
                                          @NotNull String requiredModuleName,
                                          boolean resolveDirectory,
                                          boolean respectPackageJson) {
    requiredModuleName = FileUtil.toSystemIndependentName(requiredModuleName);
    int lastSlashInd = requiredModuleName.lastIndexOf('/');
    VirtualFile parentDir;
    String childNamePrefix;
    if (lastSlashInd == -1) {
      parentDir = baseDir;
      childNamePrefix = requiredModuleName;
    }
    else {
      // A leading or trailing slash leaves no usable parent or child segment: "/x" and "a/" both
      // resolve to null.
      if (lastSlashInd == 0 || lastSlashInd == requiredModuleName.length() - 1) {
        return null;
      }
      // For example, "lib/util" gives parent baseDir/lib and child prefix "util"; a missing lib
      // directory yields null.
      parentDir = baseDir.findFileByRelativePath(requiredModuleName.substring(0, lastSlashInd));
      if (parentDir == null) {
        return null;
      }
      childNamePrefix = requiredModuleName.substring(lastSlashInd + 1);
    }

    // .. and . always resolve to directories
    boolean directory = false;
    VirtualFile fileOrDir = null;
    if (resolveDirectory) {
      if (childNamePrefix.equals("..")) {
        fileOrDir = parentDir.getParent();
      }
      else if (childNamePrefix.equals(".")) {
        fileOrDir = parentDir;
      }
      else {
        fileOrDir = parentDir.findChild(childNamePrefix);
      }
      // An existing plain file named exactly as requested is returned at once, ahead of any
      // extension match.
      if (fileOrDir != null && fileOrDir.isValid()) {
        if (!fileOrDir.isDirectory()) {
          if (moduleSourceRoot != null) {
            return new ResolvedModuleInfo(moduleSourceRoot, fileOrDir, type);
          }
          return new ResolvedModuleInfo(fileOrDir, type);
        }
        // A directory match is only remembered here. A sibling file with an extension, such as
        // util.js next to a util directory, still wins below.
        directory = true;
      }
    }

    // try to find the file with some supported extensions
    for (String ext : getExtensions()) {
      VirtualFile childFile = parentDir.findChild(childNamePrefix + ext);
      if (childFile != null && NodeModuleSearchUtil.isFile(childFile)) {
        if (moduleSourceRoot != null) {
          return new ResolvedModuleInfo(moduleSourceRoot, childFile, type);
        }
        return new ResolvedModuleInfo(childFile, type);
      }
    }

    // treat it as a directory
    if (directory) {
      // Reached only when resolveDirectory found a valid directory and no extension matched.
      return loadDirectory(moduleSourceRoot, fileOrDir, type, respectPackageJson);
    }

    return null;
  }

  /**
   * Overridable hook, so subclasses can supply a different extension list.
   */
  protected String[] getExtensions() {
    return myExtensionsWithDot;
  }

  @Nullable
  @Override
  public VirtualFile loadDirectory(@NotNull VirtualFile directory) {
    // Uses NODE_MODULES_DIR as the type and honours package.json, returning just the main file of
    // the result.
    ResolvedModuleInfo result = loadDirectory(null, directory, ModuleType.NODE_MODULES_DIR, true);
    return result != null ? result.getModuleMainFile() : null;
  }

  @Nullable
  public ResolvedModuleInfo loadDirectory(@Nullable VirtualFile moduleSourceRoot,
                                      @NotNull VirtualFile dir,
                                      @NotNull ModuleType type,
                                      boolean respectPackageJson) {
    if (moduleSourceRoot == null) {
      // Without an explicit source root, the directory itself is recorded as the module root.
      moduleSourceRoot = dir;
    }
    if (respectPackageJson) {
      VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(dir);

      if (packageJson != null) {
        PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
        String main = findPathInPackageJson(data, packageJson);
        if (main != null) {
          // A trailing slash is dropped, so "index/" is treated like "index".
          String subPath = StringUtil.trimEnd(main, '/');
          boolean resolveDirectory = INDEX_NAME.equals(subPath);
          // The index candidate is resolved first; exact-name and directory matches for it are
          // allowed only when main itself is "index".
          ResolvedModuleInfo info = doResolveModule(moduleSourceRoot, type, dir, INDEX_NAME, resolveDirectory, false);

          // without a typings property, an index.d.ts in the directory takes precedence over main
          if (!data.hasTypingsProperty() && info != null && "index.d.ts".equals(info.getModuleMainFile().getName())) {
            return info;
          }
          // A main other than index is resolved with directory resolution enabled. If it fails,
          // the earlier index result, possibly null, is returned instead.
          if (!INDEX_NAME.equals(subPath)) {
            ResolvedModuleInfo resolvedMain = doResolveModule(moduleSourceRoot, type, dir, subPath, true, false);
            if (resolvedMain != null) {
              return resolvedMain;
            }
          }
          return info;
        }
      }
    }
    // Used when package.json is ignored, missing or has no main path. Only index plus an extension
    // is tried here, and no directory named index.
    return doResolveModule(moduleSourceRoot, type, dir, INDEX_NAME, false, false);
  }

  @Nullable
  protected String findPathInPackageJson(@NotNull PackageJsonData data, @NotNull VirtualFile packageJson) {
    // The default main is returned unchanged unless the data has typings. In that case the
    // TypeScript typings mapper may substitute another path, and the result may be null.
    String defaultMain = data.getDefaultMain();

    if (data.hasTypings()) {
      return TypeScriptTypingsMapper.substituteTypings(defaultMain, packageJson, data, false);
    }
    return defaultMain;
  }
}
