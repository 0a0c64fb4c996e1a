/*
 * Classifies URLs, path strings and VirtualFiles as JavaScript or CSS library resources, and holds
 * the helpers that IDE code uses around them. URL helpers try JSCDNLibManager first, then the
 * MIN_TO_DEV_VERSION_MAP table, then the MIN_SUFFIXES rewrite, to turn a minified location into
 * its development one. makeUniqueFileName and getLibName build on that chain. File checks either
 * walk VirtualFile parents looking for NODE_MODULES, BOWER_COMPONENTS or JSPM_PACKAGES, or scan a
 * system-independent path string for whole segments. The rest finds config files, node_modules
 * resolve roots and content roots, builds a search scope without libraries, and refreshes the VFS;
 * no state is shared beyond the constant tables.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.BaseProjectDirectories;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.HtmlUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSLibraryUtil {
  public static final Logger LOG = Logger.getInstance(JSLibraryUtil.class);
  /**
   * Checked in this order and only the first match is used; the match is replaced by a single dot,
   * so "app.min.js" becomes "app.js" and "app-min.js" becomes "app.js".
   */
  private static final String[] MIN_SUFFIXES = {".min.", "-min.", "-yui-compressed"};
  /**
   * Keyed by bare file name, for files whose development name does not follow the suffix rule; it
   * is consulted before MIN_SUFFIXES, and getLibName uses it to skip suffix stripping.
   */
  private static final HashMap<String, String> MIN_TO_DEV_VERSION_MAP;

  static {
    MIN_TO_DEV_VERSION_MAP = new HashMap<>();
    MIN_TO_DEV_VERSION_MAP.put("dojo.xd.js", "dojo.xd.js.uncompressed.js");
    MIN_TO_DEV_VERSION_MAP.put("dojo.js", "dojo.js.uncompressed.js");
    MIN_TO_DEV_VERSION_MAP.put("ext-core.js", "ext-core-debug.js");
    MIN_TO_DEV_VERSION_MAP.put("swfobject.js", "swfobject_src.js");
    MIN_TO_DEV_VERSION_MAP.put("webfont.js", "webfont_debug.js");
  }

  public static final String NODE_MODULES = "node_modules";
  public static final String BOWER_COMPONENTS = "bower_components";
  private static final String JSPM_PACKAGES = "jspm_packages";
  public static final String[] LIBRARY_DIR_NAMES = {NODE_MODULES, BOWER_COMPONENTS, JSPM_PACKAGES};
  /**
   * Set view of LIBRARY_DIR_NAMES for name lookups in getLibraryFolder.
   */
  public static final Set<String> LIBRARY_ROOT_DIR_NAME_SET = Set.of(LIBRARY_DIR_NAMES);
  private static final String JS_EXT = ".js";
  private static final String CSS_EXT = ".css";
  private static final String[] HTTP_PREFIXES = {"http://", "https://"};

  private JSLibraryUtil() {
  }

  //returns true if given location is URL and corresponds to JS/CSS file or JS/CSS library
  public static boolean containsLibURL(String location) {
    // The CDN lookup runs only when the location does not end in .js or .css.
    return HtmlUtil.hasHtmlPrefix(location) && (isPossibleLibFile(location) || JSCDNLibManager.getLibraryForUrl(location) != null);
  }

  //todo: Add support to JS CSS source locations
  public static String getDevVersionLocation(@NotNull String location, final boolean forDownload) {
    // A known CDN library wins even when the URL has no .js or .css ending.
    final JSCDNLibManager.JSCDNLibrary library = JSCDNLibManager.getLibraryForUrl(location);
    if (library != null) {
      return library.getNonMinifiedUrl(forDownload);
    }
    // Anything that is not a .js or .css location is returned unchanged.
    if (!isPossibleLibFile(location)) return location;
    String fileName = extractFileName(location);
    // String.replace swaps every occurrence of the file name in the whole location, e.g.
    // ".../dojo.js" becomes ".../dojo.js.uncompressed.js".
    if (MIN_TO_DEV_VERSION_MAP.containsKey(fileName)) return location.replace(fileName, MIN_TO_DEV_VERSION_MAP.get(fileName));
    //todo check with YUI team and confirm that suffix conventions are correct
    return convertLocationSuffixToNonMinimized(location);
  }

  public static String convertLocationSuffixToNonMinimized(@NotNull String location) {
    // Only the last path segment is tested, so a suffix inside a directory name does not trigger a
    // rewrite; the rewritten name is then substituted wherever the old name appears in the
    // location.
    String oldFileName = extractFileName(location);
    String fileName = oldFileName;

    for (String minSuffix : MIN_SUFFIXES) {
      if (fileName.contains(minSuffix)) {
        fileName = oldFileName.replace(minSuffix, ".");
        return location.replace(oldFileName, fileName);
      }
    }

    // No known suffix means the location is already treated as non-minified.
    return location;
  }

  private static boolean isPossibleLibFile(String location) {
    return location.endsWith(JS_EXT) || location.endsWith(CSS_EXT);
  }

  //todo: Probably add support of CSS files
  public static String makeUniqueFileName(String filePath, final boolean adjustFileName) {
    // Converting first makes the cache name match the non-minified file that will be downloaded.
    if (adjustFileName) {
      filePath = getDevVersionLocation(filePath, false);
    }

    for(String prefix:HTTP_PREFIXES) {
      if (filePath.contains(prefix)) {
        filePath = filePath.replace(prefix, "http_");
        break;
      }
    }

    // Flattening both separator kinds turns the whole path into one file name.
    return filePath.replace('/', '_').replace('\\', '_');
  }

  private static String extractFileName(String filePath) {
    // '/' is tried first so URLs split correctly on every platform; the platform separator is
    // tried only when no '/' exists. A string with neither separator is returned whole.
    int fileSepIndex = filePath.lastIndexOf('/');
    if (fileSepIndex < 0) {
      fileSepIndex = filePath.lastIndexOf(File.separatorChar);
    }
    return fileSepIndex >= 0 ? filePath.substring(fileSepIndex + 1) : filePath;
  }

  public static String getLibName(String location) {
    JSCDNLibManager.JSCDNLibrary library = JSCDNLibManager.getLibraryForUrl(location);
    if (library != null) return library.getLibraryName();

    // Without a CDN match the name comes from the file name: strip the first min suffix unless the
    // name is in the dev map, then drop the last extension, so "jquery.min.js" gives "jquery" and
    // "dojo.js" gives "dojo".
    String libName = extractFileName(location);
    if (!MIN_TO_DEV_VERSION_MAP.containsKey(libName)) {
      for (String minSuffix : MIN_SUFFIXES) {
        if (libName.contains(minSuffix)) {
          libName = libName.replace(minSuffix, ".");
          break;
        }
      }
    }
    int dotIndex = libName.lastIndexOf('.');
    if (dotIndex >= 0) return libName.substring(0, dotIndex);
    return libName;
  }

  /**
   * @see #findUpClosestNodeModulesResolveRoot(VirtualFile)
   */
  public static boolean isProbableLibraryFile(@NotNull final VirtualFile file, @Nullable Project project) {
    // The guessed project directory is the stop folder, and a null project means no stop folder,
    // so the walk runs to the file-system root.
    return isProbableLibraryFile(file, project == null ? null : ProjectUtil.guessProjectDir(project));
  }

  /**
   * @see #findUpClosestNodeModulesResolveRoot(VirtualFile)
   */
  public static boolean isProbableLibraryFile(@NotNull final VirtualFile file) {
    // Unlike the overload below, this one does not check JSUrlImportsUtil remote modules.
    return isPredefinedLibraryFile(file) || hasDirectoryInPath(file, LIBRARY_DIR_NAMES, null);
  }

  /**
   * @see #findUpClosestNodeModulesResolveRoot(VirtualFile)
   */
  public static boolean isProbableLibraryFile(@NotNull final VirtualFile file, @Nullable VirtualFile fileToStop) {
    return isPredefinedLibraryFile(file) ||
           hasDirectoryInPath(file, LIBRARY_DIR_NAMES, fileToStop) ||
           JSUrlImportsUtil.isInRemoteModulesLibrary(file);
  }

  private static boolean isPredefinedLibraryFile(@NotNull VirtualFile file) {
    return JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles().contains(file);
  }

  public static VirtualFile getTopLibraryFolder(@NotNull VirtualFile file, @NotNull String libraryFolder, @Nullable VirtualFile stopFolder) {
    // If no library folder is found, the input file itself is returned.
    VirtualFile resultFolder = file;
    while (true) {
      // Each pass finds the package directory directly under libraryFolder, then climbs past that
      // folder to look for an outer one. For /p/node_modules/a/node_modules/b/x.js the first pass
      // gives .../a/node_modules/b and the second gives /p/node_modules/a, which is returned.
      VirtualFile newFolder = getLibraryFolder(file, libraryFolder);
      // A match that is not strictly under stopFolder ends the climb, and the last accepted folder
      // is kept.
      if (newFolder == null || stopFolder != null && !VfsUtilCore.isAncestor(stopFolder, newFolder, true)) {
        break;
      }
      resultFolder = newFolder;
      if (resultFolder.getParent() == null || resultFolder.getParent().getParent() == null) {
        break;
      }
      file = resultFolder.getParent().getParent();
    }
    return resultFolder;
  }

  public static @Nullable VirtualFile findAncestorLibraryDir(final @NotNull VirtualFile fileOrDir, final @NotNull String libraryName) {
    // Starts at the parent, so fileOrDir itself never matches; the nearest ancestor with exactly
    // this name is returned.
    VirtualFile f = fileOrDir.getParent();

    while (f != null) {
      if (StringUtil.equals(libraryName, f.getNameSequence())) {
        return f;
      }
      f = f.getParent();
    }

    return null;
  }

  public static VirtualFile getLibraryFolder(@NotNull VirtualFile file) {
    return getLibraryFolder(file, LIBRARY_ROOT_DIR_NAME_SET);
  }

  public static VirtualFile getLibraryFolder(@NotNull VirtualFile file, @NotNull String parentLibraryFolder) {
    return getLibraryFolder(file, Collections.singleton(parentLibraryFolder));
  }

  /**
   * Returns the direct child of the nearest matching folder on the path, such as the package
   * directory, not the library folder itself. For /p/node_modules/lodash/fp/map.js it gives
   * /p/node_modules/lodash, and null when nothing matches.
   */
  private static @Nullable VirtualFile getLibraryFolder(@NotNull VirtualFile file, final @NotNull Set<String> parentLibraryFolders) {
    VirtualFile currentFile = file;
    while (currentFile != null) {
      VirtualFile parent = currentFile.getParent();
      final CharSequence parentName = parent == null ? null : parent.getNameSequence();
      if (parentName != null && parentLibraryFolders.contains(parentName.toString())) {
        return currentFile;
      }
      currentFile = parent;
    }
    return null;
  }

  public static boolean hasDirectoryInPath(@NotNull VirtualFile file, final @NotNull String[] dirNames, @Nullable VirtualFile fileToStop) {
    // The file's own name is never tested, and fileToStop itself is excluded. If fileToStop is not
    // an ancestor, the walk runs to the root.
    for (VirtualFile parent = file.getParent(); parent != null && !parent.equals(fileToStop); parent = parent.getParent()) {
      CharSequence name = parent.getNameSequence();
      for (String dirName : dirNames) {
        if (StringUtil.equals(dirName, name)) {
          return true;
        }
      }
    }

    return false;
  }

  public static boolean hasDirectoryInPath(@NotNull VirtualFile file, final @NotNull String directoryName, @Nullable VirtualFile fileToStop) {
    // Same walk as the array overload, for a single directory name.
    for (VirtualFile parent = file.getParent(); parent != null && !parent.equals(fileToStop); parent = parent.getParent()) {
      CharSequence name = parent.getNameSequence();
      if (StringUtil.equals(directoryName, name)) {
        return true;
      }
    }

    return false;
  }

  public static boolean isProbableLibraryPath(@NotNull String filePath) {
    // After normalization only '/' needs to be treated as a separator below.
    filePath = FileUtil.toSystemIndependentName(filePath);
    for (String dirName : LIBRARY_DIR_NAMES) {
      if (containsDirInSystemIndependentPath(filePath, dirName)) {
        return true;
      }
    }
    return false;
  }

  public static boolean containsDirInPath(@NotNull String filePath, @NotNull String dirName) {
    filePath = FileUtil.toSystemIndependentName(filePath);
    return containsDirInSystemIndependentPath(filePath, dirName);
  }

  private static boolean containsDirInSystemIndependentPath(@NotNull String filePath, @NotNull String dirName) {
    // A match counts only as a whole segment bounded by '/' or by the string ends, so
    // "/a/node_modules/b" matches and "/a/my_node_modules/b" does not. The next search starts
    // after the current match.
    for (int ind = filePath.indexOf(dirName); ind >= 0; ind = filePath.indexOf(dirName, ind + dirName.length())) {
      if ((ind == 0 || filePath.charAt(ind - 1) == '/') &&
          (ind + dirName.length() == filePath.length() || filePath.charAt(ind + dirName.length()) == '/')) {
        return true;
      }
    }

    return false;
  }

  public static @Nullable VirtualFile findFileByIoFile(@NotNull LocalFileSystem localFileSystem, @NotNull File ioFile) {
    // isFile is false both for missing paths and for directories; either case logs a warning and
    // yields null.
    if (!ioFile.isFile()) {
      LOG.warn("Cannot find " + ioFile.getAbsolutePath() + ", the installation is possibly broken.");
      return null;
    }

    final VirtualFile file = localFileSystem.findFileByIoFile(ioFile);

    if (file != null) {
      return file;
    }
    else {
      LOG.warn("Cannot find virtual file for " + ioFile.getAbsolutePath());
      return null;
    }
  }

  /**
   * Finds node_modules folder inside closest directory containing a file.
   * In other words, not the closest directory containing node_modules, but closest to the file itself.
   * This is preferable since Node resolves modules in the closest parent's node_modules maintaining dependencies.
   * May be also used as a stopper while searching for libs to avoid including files from deeper node_modules
   */
  public static VirtualFile findUpClosestNodeModulesResolveRoot(@NotNull VirtualFile file) {
    return findUpClosestNodeModulesResolveRoot(file, true);
  }

  /**
   * A null input gives null. The search starts at the directory itself, or at the parent of a
   * file, and returns the nearest valid non-directory child named configName.
   */
  public static @Nullable VirtualFile findConfigFile(@Nullable VirtualFile file, @NotNull String configName) {
    if (file == null) return null;
    VirtualFile config;
    file = file.isDirectory() ? file : file.getParent();
    while (file != null) {
      config = file.findChild(configName);
      if (config != null && config.isValid() && !config.isDirectory()) {
        return config;
      }
      file = file.getParent();

    }
    return null;
  }

  public static @Nullable VirtualFile findUpClosestNodeModulesResolveRoot(@NotNull VirtualFile file, boolean strict) {
    // With strict, the search starts at the parent, so a directory's own node_modules child is not
    // considered. The result is the node_modules directory itself.
    file = strict ? file.getParent() : file;
    while (file != null) {
      // only node_modules is treated as a resolve root; bower_components and jspm_packages are not
      VirtualFile currResolveRoot = file.findChild(NODE_MODULES);
      if (currResolveRoot != null && currResolveRoot.isDirectory()) {
        return currResolveRoot;
      }
      file = file.getParent();
    }

    return null;
  }

  public static @Nullable VirtualFile findFileByIO(@NotNull File ioFile, boolean includeInvalid) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(ioFile);
    // includeInvalid allows returning a VirtualFile whose isValid is false; the warning is
    // suppressed in unit-test mode.
    if (file != null && (includeInvalid || file.isValid())) {
      return file;
    }
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      LOG.warn("Cannot find virtual file " + ioFile.getName() + " by file " + ioFile.getPath());
    }
    return null;
  }

  @Contract("_, null, _-> null")
  public static @Nullable VirtualFile cacheFile(@NotNull String libFileName,
                                         @Nullable VirtualFile file,
                                         @NotNull Map<String, Ref<VirtualFile>> cache) {
    // A null file is stored too, wrapped in a Ref, so a cached miss stays distinct from a missing
    // key; returning the file lets callers cache and return in one expression.
    cache.put(libFileName, Ref.create(file));
    return file;
  }

  @Contract("_, null -> null")
  public static VirtualFile getContentRootForFile(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) {
      return null;
    }

    final ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    // Fallbacks run only while nothing is found: the JSProjectUtil base directory, the content
    // root of the parent, the content root above a library's source root, then the project's base
    // directory. file is reassigned along the way, so later steps use the parent or the source
    // root's parent.
    VirtualFile contentRoot = JSProjectUtil.getBaseDirectoryForFile(project, file, false);
    if (contentRoot == null) {
      file = file.getParent();
      if (file != null) {
        contentRoot = fileIndex.getContentRootForFile(file, false);
      }
    }
    if (contentRoot == null && file != null && fileIndex.isInLibrary(file)) {
      final VirtualFile sourceRoot = fileIndex.getSourceRootForFile(file);
      // Without a source root, file becomes null and the base-directory step below is skipped.
      file = sourceRoot != null ? sourceRoot.getParent() : null;
      if (file != null) {
        contentRoot = fileIndex.getContentRootForFile(file, false);
      }
    }

    if (contentRoot == null && file != null) {
      final VirtualFile baseDirectory = BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(file);
      if (baseDirectory != null) {
        contentRoot = baseDirectory;
      }
    }

    return contentRoot;
  }

  public static @NotNull GlobalSearchScope getContentScopeWithoutLibraries(@NotNull Project project) {
    final GlobalSearchScope scope = ProjectScope.getContentScope(project);
    final ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    // Rejects invalid files, directories, files under a library directory name, and anything the
    // index reports as library; the intersection with the content scope applies both filters.
    final GlobalSearchScope libraryFreeScope = new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return file.isValid() && !file.isDirectory() && !JSLibraryUtil.isProbableLibraryFile(file) && !fileIndex.isInLibrary(file);
      }

      @Override
      public boolean isSearchInModuleContent(final @NotNull Module aModule) {
        return true;
      }

      @Override
      public boolean isSearchInLibraries() {
        return false;
      }
    };
    return scope.intersectWith(libraryFreeScope);
  }

  public static boolean isInProjectAndOutsideOfLibraryRoots(@NotNull Project project, final @NotNull VirtualFile file) {
    // A file outside every base directory is not in the project; library directories above the
    // content root are ignored because the walk stops there.
    VirtualFile contentRoot = JSProjectUtil.getBaseDirectoryForFile(project, file, false);
    if (contentRoot == null) return false;
    return !hasDirectoryInPath(file, LIBRARY_DIR_NAMES, contentRoot);
  }

  public static void markDirtyAndRefresh(boolean async,
                                         boolean recursive,
                                         boolean reloadChildren,
                                         final @NotNull ModalityState modalityState,
                                         final @Nullable Runnable finishRunnable,
                                         final File @NotNull ... files) {
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    Objects.requireNonNull(fileSystem);
    // refreshAndFindFileByIoFile is used so files created on disk just now can get a VirtualFile
    // before they are marked dirty.
    VirtualFile[] virtualFiles = ContainerUtil.map(files, ioFile -> fileSystem.refreshAndFindFileByIoFile(ioFile),
                                                   VirtualFile.EMPTY_ARRAY);

    markDirtyAndRefresh(async, recursive, reloadChildren, modalityState, finishRunnable, virtualFiles);
  }

  private static void markDirtyAndRefresh(boolean async,
                                          boolean recursive,
                                          boolean reloadChildren,
                                          final @NotNull ModalityState modalityState,
                                          final @Nullable Runnable finishRunnable,
                                          final VirtualFile... files) {
    // Only the files that markDirty returns are refreshed; finishRunnable runs after the refresh
    // under the given modality state.
    List<VirtualFile> list = VfsUtil.markDirty(recursive, reloadChildren, files);
    // Refresh is skipped when nothing was marked dirty and there is no finishRunnable to run.
    if (!list.isEmpty() || finishRunnable != null) {
      RefreshQueue.getInstance().refresh(async, recursive, finishRunnable, modalityState, list);
    }
  }
}
