/*
 * Finds Node.js modules for completion lists and for resolving required module names. Completion
 * starts at the requester and walks up through ancestor node_modules directories. It then checks
 * the local interpreter's global folder, Yarn PnP dependencies and resource roots, filling a
 * caller-supplied list or a map keyed by module name. Resolution tries ancestor node_modules
 * directories, then Yarn PnP, then the given global folders, and the first hit wins. The actual
 * file lookup is delegated to the shared NodeModuleDirectorySearchProcessor.PROCESSOR. The other
 * helpers split scoped names such as "@scope/pkg", decide whether a file or directory can be
 * loaded, and locate a package's main files.
 */
package com.intellij.javascript.nodejs;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpDependency;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.util.PairProcessor;
import com.intellij.util.PlatformUtils;
import com.intellij.util.Processor;
import com.intellij.webcore.resourceRoots.WebResourcesPathsConfiguration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaResourceRootType;

public final class NodeModuleSearchUtil {
  /**
   * Compared against directory names by findAncestorNodeModulesDir and findDependencyRoot.
   */
  private static final String NODE_MODULES = "node_modules";
  /**
   * Entries are appended to "index" in canLoadDirectory, and canLoadFile expects each entry to be
   * exactly one character longer than a bare extension.
   */
  public static final String[] FILE_EXTENSIONS_IN_ORDER = JSFileReferencesUtil.IMPLICIT_EXTENSIONS;

  private NodeModuleSearchUtil() {
  }

  /**
   * Local matches are appended first, nearest ancestor node_modules first, and global ones after.
   * A name present in several ancestor node_modules directories yields one entry per directory.
   * With a null requester only the global folder is searched.
   */
  public static void findModulesWithName(@NotNull List<? super CompletionModuleInfo> modules,
                                         @NotNull String moduleName,
                                         @Nullable VirtualFile requester,
                                         @Nullable NodeJsInterpreter interpreter) {
    if (requester != null) {
      findModulesWithNameFromNodeModulesDir(modules, requester, moduleName);
    }
    findGloballyInstalledModules(modules, moduleName, interpreter);
  }

  /**
   * The includeGloballyInstalled flag is not read; the global folder is searched whenever the
   * interpreter supplies one.
   */
  @Deprecated(forRemoval = true)
  public static void findModulesWithName(@NotNull List<? super CompletionModuleInfo> modules,
                                         @NotNull String moduleName,
                                         @Nullable VirtualFile requester,
                                         boolean includeGloballyInstalled,
                                         @Nullable NodeJsInterpreter interpreter) {
    findModulesWithName(modules, moduleName, requester, interpreter);
  }

  /**
   * Only the node_modules directory directly under each content root is checked, not those of its
   * ancestors; the read action covers the project-model and VFS access.
   */
  public static void findModulesByNameInContentRoots(@NotNull List<? super CompletionModuleInfo> modules,
                                                     @NotNull String moduleName,
                                                     @NotNull Project project) {
    ReadAction.run(() -> {
      for (VirtualFile contentRoot : ProjectRootManager.getInstance(project).getContentRoots()) {
        VirtualFile nodeModulesDir = NodeModuleUtil.findChildNodeModulesDir(contentRoot);
        if (nodeModulesDir != null) {
          findModuleWithNameInDirectory(modules, nodeModulesDir, ModuleType.NODE_MODULES_DIR, moduleName);
        }
      }
    });
  }

  /**
   * Nothing is added unless the interpreter casts to a local one with a global node_modules
   * directory. The refresh flag is set so that a package not yet in the VFS can still be found,
   * but only on the dispatch thread.
   */
  public static void findGloballyInstalledModules(@NotNull List<? super CompletionModuleInfo> modules,
                                                  @NotNull String moduleName,
                                                  @Nullable NodeJsInterpreter interpreter) {
    NodeJsLocalInterpreter local = NodeJsLocalInterpreter.tryCast(interpreter);
    VirtualFile globalNodeModulesDir = local != null ? local.getGlobalNodeModulesVirtualDir() : null;
    if (globalNodeModulesDir != null) {
      ReadAction.run(() -> findModuleWithNameInDirectory(modules, globalNodeModulesDir, ModuleType.GLOBAL_FOLDER, moduleName, true));
    }
  }

  private static void findModulesWithNameFromNodeModulesDir(@NotNull List<? super CompletionModuleInfo> modules,
                                                            @NotNull VirtualFile requester,
                                                            @NotNull String moduleName) {
    // No project is passed, so the walk is not bounded by content roots, and the processor always
    // returns true, so every ancestor node_modules directory is searched.
    processUpNodeModulesDirs(null, requester, nodeModulesDir -> {
      findModuleWithNameInDirectory(modules, nodeModulesDir, ModuleType.NODE_MODULES_DIR, moduleName);
      return true;
    });
  }

  public static boolean findModuleWithNameInDirectory(@NotNull List<? super CompletionModuleInfo> modules,
                                                      @NotNull VirtualFile dir,
                                                      @NotNull ModuleType moduleType,
                                                      @NotNull String moduleName) {
    return findModuleWithNameInDirectory(modules, dir, moduleType, moduleName, false);
  }

  public static boolean findModuleWithNameInDirectory(@NotNull List<? super CompletionModuleInfo> modules,
                                                      @NotNull VirtualFile dir,
                                                      @NotNull ModuleType moduleType,
                                                      @NotNull String moduleName,
                                                      boolean withRefresh) {
    VirtualFile found = dir.findFileByRelativePath(moduleName);

    if (withRefresh && found == null && dir instanceof NewVirtualFile && ApplicationManager.getApplication().isDispatchThread()) {
      found = ((NewVirtualFile)dir).refreshAndFindChild(moduleName);
    }

    if (found != null) {
      final boolean ok = canLoad(found);
      if (ok) {
        // Directory modules keep the requested name, scope included, while file modules drop the
        // extension, so "lodash.js" is listed as "lodash".
        final String name = found.isDirectory() ? moduleName
                                                : StringUtil.trimEnd(moduleName, found.getName()) + found.getNameWithoutExtension();
        modules.add(new CompletionModuleInfo(name, found, moduleType));
        return true;
      }
    }
    return false;
  }

  /**
   * The caller's map may already hold entries; they keep priority, and the returned collection is
   * the map's own values view rather than a snapshot.
   */
  public @NotNull
  static Collection<CompletionModuleInfo> collectVisibleNodeModules(@NotNull Map<String, CompletionModuleInfo> modules,
                                                                   @NotNull Project project,
                                                                   @Nullable VirtualFile requester) {
    // Order fixes priority, since each collector skips names already in the map: node_modules
    // first, then Yarn PnP, then resource roots. Without a requester only the configured resource
    // directories are collected.
    if (requester != null) {
      collectModulesFromNodeModulesDir(modules, project, requester);
    }
    if (requester != null) {
      collectYarnPnpDependencies(modules, project, requester);
    }

    collectModulesFromResourceRoots(modules, project, requester);
    return modules.values();
  }

  /**
   * The walk never stops early. Every package.json under Yarn PnP contributes its declared
   * dependencies whose installed directory can be found, and a name already in the map is left
   * alone. Entries are created without a file, only a name and type.
   */
  private static void collectYarnPnpDependencies(@NotNull Map<String, CompletionModuleInfo> modules,
                                                 @NotNull Project project, @NotNull VirtualFile requester) {
    PackageJsonUtil.processUpPackageJsonFiles(project, requester, packageJson -> {
      YarnPnpManager yarnPnpManager = YarnPnpManager.getInstance(project);
      if (yarnPnpManager.isUnderPnp(packageJson)) {
        Set<String> dependencies = PackageJsonData.getOrCreate(packageJson).getAllDependencies();
        for (String dependency : dependencies) {
          if (!modules.containsKey(dependency)) {
            VirtualFile dependencyRoot = yarnPnpManager.findInstalledPackageDir(packageJson, dependency);
            if (dependencyRoot != null) {
              modules.put(dependency, new CompletionModuleInfo(dependency, null, ModuleType.NODE_MODULES_DIR));
            }
          }
        }
      }
      return true;
    });
  }

  /**
   * Configured web resource directories come before the Java resource roots of the requester's
   * module, so on a name clash the configured directory wins.
   */
  private static void collectModulesFromResourceRoots(@NotNull Map<String, CompletionModuleInfo> modules,
                                                      @NotNull Project project,
                                                      @Nullable VirtualFile requester) {
    WebResourcesPathsConfiguration pathsConfiguration = WebResourcesPathsConfiguration.getInstance(project);
    if (pathsConfiguration != null) {
      List<VirtualFile> directories = pathsConfiguration.getResourceDirectories();
      collectModulesInDirectories(directories, modules, ModuleType.RESOURCE_ROOT);
    }
    if (requester != null) {
      List<VirtualFile> resourceRoots = getJavaResourceRoots(project, requester);
      collectModulesInDirectories(resourceRoots, modules, ModuleType.RESOURCE_ROOT);
    }
  }

  /**
   * The dependency set is shared across the whole walk and only grows. A node_modules directory is
   * filtered by the dependencies of every package.json seen at or below its level. Example: for
   * /a/b/f.js, with /a/b/package.json declaring x and /a/package.json declaring y, /a/node_modules
   * lists both x and y. The project bounds the walk to content roots.
   */
  private static void collectModulesFromNodeModulesDir(@NotNull Map<String, CompletionModuleInfo> modules,
                                                       @NotNull Project project,
                                                       @NotNull VirtualFile requester) {
    Set<String> dependencies = new HashSet<>();
    processUpNodeModulesDirsAndPackageJsonFiles(project, requester, true, (nodeModulesDir, packageJsonFile) -> {
      // package.json is merged before node_modules at the same level, so a directory's own
      // declared dependencies already apply to its sibling node_modules.
      if (packageJsonFile != null) {
        dependencies.addAll(PackageJsonData.getOrCreate(packageJsonFile).getAllDependencies());
      }
      if (nodeModulesDir != null) {
        collectModulesInDirectory(nodeModulesDir, modules, ModuleType.NODE_MODULES_DIR, dependencies);
      }
      return true;
    });
  }

  private static void collectModulesInDirectories(@NotNull List<? extends VirtualFile> directories,
                                                  @NotNull Map<String, CompletionModuleInfo> modules,
                                                  @NotNull ModuleType moduleType) {
    for (VirtualFile directory : directories) {
      if (directory.isDirectory() && directory.isValid()) {
        // No dependency filter is passed, so each loadable child is listed.
        collectModulesInDirectory(directory, modules, moduleType, null);
      }
    }
  }

  /**
   * Has two modes. A recognized node_modules directory with a valid package.json lists only
   * declared dependencies that exist as valid subdirectories, then returns without scanning. Any
   * other directory is scanned child by child. Existing map keys are never overwritten, so earlier
   * callers take priority.
   */
  private static void collectModulesInDirectory(@NotNull VirtualFile dir,
                                                @NotNull Map<String, CompletionModuleInfo> modules,
                                                @NotNull ModuleType moduleType,
                                                @Nullable Set<String> dependencies) {
    if (NodeModulesDirectoryManager.isNodeModulesDir(dir)) {
      final VirtualFile packageJson = NodeModuleUtil.findPackageJsonByNodeModules(dir);
      if (packageJson != null && packageJson.isValid()) {
        // An empty dependency set lists nothing from this directory, and the scan below is still
        // skipped.
        Set<String> deps = dependencies != null ? dependencies
                                                : PackageJsonData.getOrCreate(packageJson).getAllDependencies();
        for (String dependency : deps) {
          final VirtualFile moduleDir = dir.findFileByRelativePath(dependency);
          if (moduleDir != null && moduleDir.isDirectory() && moduleDir.isValid()) {
            if (!modules.containsKey(dependency)) {
              modules.put(dependency, new CompletionModuleInfo(dependency, moduleDir, moduleType));
            }
          }
        }
        return;
      }
    }

    for (final VirtualFile child : VfsUtil.getChildren(dir)) {
      final String childName = child.getName();
      // A child whose name starts with '@' is treated as a scope, and its loadable children are
      // keyed "scope/name". Example: "@babel" with a "core" directory holding package.json gives
      // "@babel/core".
      if (isScopeDir(child)) {
        for (VirtualFile grandChild : child.getChildren()) {
          if (canLoad(grandChild)) {
            final String moduleName = childName + '/' + getModuleName(grandChild);
            if (!modules.containsKey(moduleName)) {
              modules.put(moduleName, new CompletionModuleInfo(moduleName, grandChild, moduleType));
            }
          }
        }
      } else if (canLoad(child)) {
        final String moduleName = getModuleName(child);
        if (!modules.containsKey(moduleName)) {
          modules.put(moduleName, new CompletionModuleInfo(moduleName, child, moduleType));
        }
      }
    }
  }

  /**
   * Only directories keep their full name. For files, getNameWithoutExtension drops the last
   * extension, so "util.js" becomes "util" and "a.min.js" becomes "a.min".
   */
  private static String getModuleName(@NotNull VirtualFile fileOrDir) {
    return fileOrDir.isDirectory() ? fileOrDir.getName() : fileOrDir.getNameWithoutExtension();
  }

  private static boolean canLoad(@NotNull VirtualFile fileOrDir) {
    return fileOrDir.isDirectory() ? canLoadDirectory(fileOrDir) : canLoadFile(fileOrDir);
  }

  /**
   * The extension is compared without its dot against the tail of each entry, and the length check
   * stops partial matches. Example: if ".js" is listed, extension "js" matches (3 = 2 + 1) but "s"
   * does not (3 ≠ 1 + 1). A file without an extension is never loadable.
   */
  public static boolean canLoadFile(@NotNull VirtualFile file) {
    final String ext = file.getExtension();
    if (ext == null) return false;
    for (String expectedExt : FILE_EXTENSIONS_IN_ORDER) {
      if (expectedExt.endsWith(ext) && (ext.length() + 1 == expectedExt.length())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Any package.json file counts, whatever its content; otherwise an index file with one of the
   * listed extensions is needed. isFile rejects directories named like those files.
   */
  public static boolean canLoadDirectory(@NotNull VirtualFile dir) {
    final VirtualFile packageJson = dir.findChild("package.json");
    if (isFile(packageJson)) {
      return true;
    }
    for (String ext : FILE_EXTENSIONS_IN_ORDER) {
      VirtualFile child = dir.findChild("index" + ext);
      if (isFile(child)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The node_modules walk runs with no project, so it can go above the content roots. Yarn PnP and
   * then nodePathFolders, in list order, are tried only when the walk finds nothing.
   */
  @Nullable
  public static ResolvedModuleInfo resolveModule(@NotNull String requiredModuleName,
                                                 @Nullable VirtualFile requester,
                                                 @NotNull List<? extends VirtualFile> nodePathFolders,
                                                 @NotNull Project project) {
    if (requester != null) {
      final ResolvedModuleInfo info = resolveModuleFromNodeModulesDir(requester, requiredModuleName, NodeModuleDirectorySearchProcessor.PROCESSOR);
      if (info != null) {
        return info;
      }
    }
    return resolveNonPathModule(requiredModuleName, requester, nodePathFolders, project);
  }

  @Nullable
  public static ResolvedModuleInfo resolveNonPathModule(@NotNull String requiredModuleName,
                                                        @Nullable VirtualFile requester,
                                                        @NotNull List<? extends VirtualFile> nodePathFolders,
                                                        @NotNull Project project) {
    // Unlike resolveModule, this skips ancestor node_modules directories; Yarn PnP is tried only
    // when a requester is given.
    ResolvedModuleInfo info = null;
    if (requester != null) {
      info = resolveYarnModule(project, requiredModuleName, requester);
    }
    if (info == null) {
      info = resolveFromGlobalFoldersModule(requiredModuleName, nodePathFolders);
    }
    return info;
  }

  @Nullable
  public static ResolvedModuleInfo resolveYarnModule(@NotNull Project project, @NotNull String requiredModuleName,
                                                     @NotNull VirtualFile requester) {
    return resolveYarnModule(project, requiredModuleName, requester, NodeModuleDirectorySearchProcessor.PROCESSOR);
  }

  @Nullable
  public static ResolvedModuleInfo resolveYarnModule(@NotNull Project project, @NotNull String requiredModuleName,
                                                     @NotNull VirtualFile requester,
                                                     @NotNull NodeModuleDirectorySearchProcessor processor) {
    // Example: "@scope/pkg/lib/x" gives dependency "@scope/pkg" and inner path "lib/x", while
    // "lodash" gives "lodash" and an empty path.
    String dependencyName = extractDependencyName(requiredModuleName);
    String pathInsideDependency = extractDependencyPath(requiredModuleName, dependencyName);
    if (pathInsideDependency.isEmpty()) {
      // "." makes the processor resolve the dependency root itself rather than a path inside it.
      pathInsideDependency = ".";
    }

    Ref<VirtualFile> packageJsonRef = Ref.create();
    // Returning false stops the walk, so the nearest package.json that declares the dependency of
    // any type is the one used.
    PackageJsonUtil.processUpPackageJsonFiles(project, requester, packageJson -> {
      PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
      if (data.isDependencyOfAnyType(dependencyName)) {
        packageJsonRef.set(packageJson);
        return false;
      }
      return true;
    });

    VirtualFile dependencyRoot = null;
    VirtualFile packageJson = packageJsonRef.get();
    if (packageJson != null) {
      dependencyRoot = YarnPnpManager.getInstance(project).findInstalledPackageDir(packageJson, dependencyName);
    }
    // Fallback when no declaring package.json was found or the manager had no installed directory:
    // look the name up among the child dependencies of the PnP dependency that contains the
    // requester.
    if (dependencyRoot == null) {
      YarnPnpDependency dependency = YarnPnpManager.getInstance(project).findDependencyByFileOrDirectory(requester);
      if (dependency != null) {
        YarnPnpDependency childDependency = dependency.findChildDependencyByName(dependencyName);
        if (childDependency != null) {
          dependencyRoot = childDependency.resolveLocation();
        }
      }
    }

    if (dependencyRoot == null) {
      return null;
    }

    // The dependency root is passed both as the module source root and as the base directory for
    // the inner path.
    return processor.doResolveModule(dependencyRoot, ModuleType.NODE_MODULES_DIR, dependencyRoot,
                                     pathInsideDependency, true, true);
  }

  @NotNull
  public static String extractDependencyPath(@NotNull String requiredModuleName, String dependencyName) {
    // Assumes requiredModuleName begins with dependencyName and one separator character, which is
    // skipped. Example: ("lodash/fp", "lodash") gives "fp", and equal lengths give "".
    // dependencyName must not be null because it is dereferenced.
    return dependencyName.length() < requiredModuleName.length() ? requiredModuleName.substring(dependencyName.length() + 1) : "";
  }

  @NotNull
  public static String extractDependencyName(@NotNull String moduleName) {
    // For a scoped name the first slash separates scope from package, so the cut moves to the
    // second slash. Example: "@a/b/c" has its first slash at 2 and its second at 4, giving "@a/b".
    // "@a/b" has no second slash and is returned whole. A leading "/" (index 0) gives "".
    int ind = moduleName.indexOf('/');
    if (ind > 0 && isScopedPackageName(moduleName)) {
      ind = moduleName.indexOf('/', ind + 1);
    }
    return ind >= 0 ? moduleName.substring(0, ind) : moduleName;
  }

  @Nullable
  public static ResolvedModuleInfo resolveModuleFromNodeModulesDir(@NotNull VirtualFile requester,
                                                                   @NotNull String requiredModuleName,
                                                                   @NotNull NodeModuleDirectorySearchProcessor processor) {
    Ref<ResolvedModuleInfo> resolveRef = Ref.create();
    // Nearest node_modules first, and returning false stops at the first directory where the
    // processor resolves the name.
    processUpNodeModulesDirs(null, requester, nodeModulesDir -> {
      ResolvedModuleInfo info = processor
        .doResolveModule(null, ModuleType.NODE_MODULES_DIR, nodeModulesDir, requiredModuleName, true, true);
      if (info != null) {
        resolveRef.set(info);
        return false;
      }
      return true;
    });
    return resolveRef.get();
  }

  @NotNull
  private static List<VirtualFile> getJavaResourceRoots(@NotNull Project project, @NotNull VirtualFile requester) {
    // Empty unless PlatformUtils reports the Ultimate IDE, and also when the requester belongs to
    // no module.
    if (!PlatformUtils.isIdeaUltimate()) {
      return Collections.emptyList();
    }

    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    com.intellij.openapi.module.Module module = index.getModuleForFile(requester, false);
    if (module == null) {
      return Collections.emptyList();
    }

    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
    List<VirtualFile> sourceRoots = moduleRootManager.getSourceRoots(JavaResourceRootType.RESOURCE);

    return sourceRoots;
  }

  /**
   * Process directories that are potential parents of node_modules directory
   * until directory which is outside of project content roots is found or process executor returns false
   *
   * @param project optional parameter, if it is null content roots will not be checked
   */
  public static void processUpNodeModulesDirs(final @Nullable Project project,
                                              @NotNull VirtualFile requester,
                                              final @NotNull Processor<? super VirtualFile> nodeModulesDirProcessor) {
    // Package.json lookup is switched off, so the pair processor is called only when a
    // node_modules directory exists, which is why requireNonNull holds here.
    processUpNodeModulesDirsAndPackageJsonFiles(project, requester, false, (nodeModulesDir, packageJsonFile) -> {
      return nodeModulesDirProcessor.process(Objects.requireNonNull(nodeModulesDir));
    });
  }

  /**
   * The walk starts at the requester if it is a directory, otherwise at its parent, and climbs to
   * the root. With a project, it stops at the first directory that has no content root. The
   * processor is called only when a level has node_modules or, if requested, package.json; either
   * argument may be null. Example: for /p/src/a.js with /p/src/package.json and /p/node_modules,
   * the calls are (null, /p/src/package.json) and then (/p/node_modules, /p/package.json or null).
   */
  private static void processUpNodeModulesDirsAndPackageJsonFiles(final @Nullable Project project,
                                                                  @NotNull VirtualFile requester,
                                                                  boolean includePackageJsonFiles,
                                                                  @NotNull PairProcessor<? super VirtualFile, ? super VirtualFile> processor) {
    VirtualFile dir = requester.isDirectory() ? requester : requester.getParent();
    while (dir != null) {
      if (project != null && JSLibraryUtil.getContentRootForFile(project, dir) == null) {
        break;
      }

      VirtualFile nodeModulesDir = NodeModuleUtil.findChildNodeModulesDir(dir);
      VirtualFile packageJsonFile = includePackageJsonFiles ? PackageJsonUtil.findChildPackageJsonFile(dir) : null;
      if (nodeModulesDir != null || packageJsonFile != null) {
        boolean continueIteration = processor.process(nodeModulesDir, packageJsonFile);
        if (!continueIteration) {
          break;
        }
      }
      dir = dir.getParent();
    }
  }

  @Nullable
  public static ResolvedModuleInfo resolveFromGlobalFoldersModule(@NotNull String requiredModuleName,
                                                                  @NotNull List<? extends VirtualFile> globalFolders) {
    // Folders are tried in list order; invalid entries and non-directories are skipped.
    for (VirtualFile dir : globalFolders) {
      if (dir.isValid() && dir.isDirectory()) {
        final ResolvedModuleInfo info = doResolveModule(null, ModuleType.GLOBAL_FOLDER, dir, requiredModuleName, true, true);
        if (info != null) {
          return info;
        }
      }
    }
    return null;
  }

  @Nullable
  public static ResolvedModuleInfo resolveModuleByExactPath(@NotNull VirtualFile baseDir, @NotNull String requiredModuleName) {
    // The name is resolved relative to baseDir with no node_modules walk, tagged EXACT_PATH.
    return doResolveModule(null, ModuleType.EXACT_PATH, baseDir, requiredModuleName, true, true);
  }

  @Nullable
  private static ResolvedModuleInfo doResolveModule(@Nullable VirtualFile moduleSourceRoot,
                                                    @NotNull ModuleType type,
                                                    @NotNull VirtualFile baseDir,
                                                    @NotNull String requiredModuleName,
                                                    boolean resolveDirectory, boolean respectPackageJson) {
    // Every caller in this class passes true for both flags and goes through the one shared
    // processor instance.
    return NodeModuleDirectorySearchProcessor.PROCESSOR.doResolveModule(moduleSourceRoot, type, baseDir,
                                                                        requiredModuleName, resolveDirectory, respectPackageJson);
  }

  @NotNull
  public static Pair<Boolean, ModuleMainFiles> findMainModuleInPackage(@NotNull VirtualFile dir) {
    VirtualFile packageJson = PackageJsonUtil.findChildPackageJsonFile(dir);
    if (packageJson != null) {
      PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
      final VirtualFile mainModule = findMainModuleByPath(dir, data.getMain());
      final VirtualFile mainJsNextModule = findMainModuleByPath(dir, data.getJsNextMain());
      if (mainModule != null || mainJsNextModule != null) {
        // The constructor takes jsNextMain first, then main.
        return Pair.create(true, new ModuleMainFiles(mainJsNextModule, mainModule));
      }
    }
    VirtualFile candidate = dir.findChild("index.js");
    if (candidate == null) {
      candidate = dir.findChild("index.node");
    }
    return Pair.create(false, new ModuleMainFiles(candidate, candidate));
  }

  @Nullable
  public static VirtualFile findMainModuleByPath(@NotNull VirtualFile dir, @Nullable String main) {
    if (main == null) {
      return null;
    }
    main = main.startsWith("./") ? main.substring(2) : main;
    String[] parts = main.split("/");
    VirtualFile file = VfsUtil.findRelativeFile(dir, parts);
    if (file == null && parts.length > 0 && !parts[parts.length - 1].contains(".")) {
      String withoutExtension = parts[parts.length -1];
      parts[parts.length -1] = withoutExtension + ".js";
      file = VfsUtil.findRelativeFile(dir, parts);
      if (file == null) {
        parts[parts.length -1] = withoutExtension + ".node";
        file = VfsUtil.findRelativeFile(dir, parts);
      }
    }
    return file;
  }

  @Contract(value = "null -> false", pure = true)
  static boolean isFile(@Nullable VirtualFile file) {
    return file != null && file.isValid() && !file.isDirectory();
  }

  @Nullable
  public static VirtualFile findAncestorNodeModulesDir(@NotNull VirtualFile fileOrDir) {
    return JSLibraryUtil.findAncestorLibraryDir(fileOrDir, NODE_MODULES);
  }

  @Nullable
  public static VirtualFile findDependencyRoot(@NotNull VirtualFile fileOrDir) {
    // pkg always trails one level below scope during the climb. When scope's parent is named
    // node_modules, pkg is the package directory inside a scope, e.g.
    // /p/node_modules/@babel/core/lib/x.js gives /p/node_modules/@babel/core, while
    // /p/node_modules/lodash/fp.js gives the lodash directory. The innermost node_modules wins. If
    // fileOrDir is the scope directory itself, pkg equals scope and the scope is returned.
    VirtualFile pkg = fileOrDir;
    VirtualFile scope = fileOrDir;
    while (scope != null) {
      VirtualFile parent = scope.getParent();
      if (parent != null && parent.isDirectory() && StringUtil.equals(NODE_MODULES, parent.getNameSequence())) {
        return isScopeDir(scope) ? pkg : scope;
      }
      pkg = scope;
      scope = parent;
    }
    return null;
  }

  public static boolean isScopeDir(@Nullable VirtualFile dir) {
    return dir != null && dir.isDirectory() && isScopeDirName(dir.getNameSequence());
  }

  public static boolean isScopeDirName(@NotNull CharSequence dirName) {
    return StringUtil.startsWithChar(dirName, '@');
  }

  @Contract(value = "null -> false", pure = true)
  public static boolean isScopedPackageName(@Nullable String packageName) {
    // Only a leading '@' and some '/' are checked, so "@a/" also counts as scoped.
    return packageName != null && StringUtil.startsWithChar(packageName, '@') && StringUtil.containsChar(packageName, '/');
  }

  @Nullable
  public static String getScopeByPackageName(@NotNull String packageName) {
    if (StringUtil.startsWithChar(packageName, '@')) {
      int slashInd = packageName.indexOf('/', 1);
      if (slashInd > 0) {
        return packageName.substring(0, slashInd);
      }
    }
    return null;
  }

  @Nullable
  public static String getScopeByScopedPackageName(@NotNull String packageName) {
    if (StringUtil.startsWithChar(packageName, '@')) {
      int slashInd = packageName.indexOf('/', 1);
      if (slashInd > 0) {
        return packageName.substring(1, slashInd);
      }
    }
    return null;
  }

  @Nullable
  public static String getNameByScopedPackageName(@NotNull String packageName) {
    if (isScopedPackageName(packageName)) {
      int slashInd = packageName.indexOf('/', 1);
      if (slashInd > 0) {
        return packageName.substring(slashInd + 1);
      }
    }
    return null;
  }

  public static class ModuleMainFiles {
    private final @Nullable VirtualFile myMain;
    private final @Nullable VirtualFile myJsNextMain;

    /**
     * jsNextMain is the first argument, unlike the field order.
     */
    public ModuleMainFiles(@Nullable VirtualFile jsNextMain, @Nullable VirtualFile main) {
      myMain = main;
      myJsNextMain = jsNextMain;
    }

    public @Nullable VirtualFile getMain() {
      return myMain;
    }

    public @Nullable VirtualFile getJsNextMain() {
      return myJsNextMain;
    }

    @NotNull
    public Collection<VirtualFile> getFiles() {
      return StreamEx.of(myJsNextMain, myMain).nonNull().toList();
    }
  }
}
