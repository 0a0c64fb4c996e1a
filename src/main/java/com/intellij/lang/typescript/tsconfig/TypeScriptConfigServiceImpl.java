/*
 * Decides which TypeScript or JS config governs a file, and which files a given file may see.
 * Config lookup collects config-named files from the nearest parent directory that has any, parses
 * them, and picks the first whose import graph contains the file, moving up one directory level at
 * a time when none does. Visibility between two files comes from an id predicate built from the
 * library id sets and the chosen config's import graph. Both results are memoized per file id in
 * cached maps that are dropped together when the type-invalidation dependency or the virtual file
 * manager changes. afterUpdate bumps the tracker, queues the library updater and notifies the
 * listeners registered through addConfigListener.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.config.JSConfigService;
import com.intellij.lang.javascript.config.JSFileInclude;
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache;
import com.intellij.lang.javascript.config.graph.JSImportGraph;
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.library.typings.TypeScriptExternalDefinitionsRegistry;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.modules.TypeScriptNodeSearchProcessor;
import com.intellij.lang.typescript.resolve.GlobalSearchScopeWithIdFilter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.openapi.vfs.newvfs.impl.StubVirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ConcurrentIntObjectMap;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConfigServiceImpl implements TypeScriptConfigService, JSConfigService {
  /**
   * Sentinel stored in myFileToConfig to remember that a file has no config; it is recognized by
   * identity, never by path.
   */
  public static final VirtualFile NO_CONFIG = new StubVirtualFile() {
    @Override
    public String toString() {
      return "NO_CONFIG";
    }
  };

  @NotNull
  private final Project myProject;
  /**
   * The outer key is the scope file id and the inner key is the referenced file id; the value
   * records whether the referenced file is accessible from the scope. Outer values are soft, so
   * whole per-scope maps can be reclaimed under memory pressure.
   */
  @NotNull private final CachedValue<ConcurrentIntObjectMap<ConcurrentIntObjectMap<Boolean>>> myFilesMappings;

  /**
   * Incremented only in afterUpdate and exposed through getTracker.
   */
  private final SimpleModificationTracker myVirtualConfigFilesTracker = new SimpleModificationTracker();
  @Nullable private final TypeScriptConfigLibraryUpdater myUpdater;
  @NotNull private final JSConfigGraphCache myConfigGraphCache;

  private final Collection<TypeScriptConfigListener> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  @NotNull private final PsiManager myManager;
private final TypeScriptLibraryProvider myLibraryProvider;
/**
 * Maps a file id to its chosen config file, or to NO_CONFIG when the lookup found none.
 */
private final CachedValue<ConcurrentIntObjectMap<VirtualFile>> myFileToConfig;

  public TypeScriptConfigServiceImpl(@NotNull Project project) {
    myProject = project;
    myUpdater = project.getService(TypeScriptConfigLibraryUpdater.class);
    myConfigGraphCache = JSConfigGraphCache.getService(project);
    myManager = PsiManager.getInstance(project);
    myLibraryProvider = TypeScriptLibraryProvider.getService(myProject);
    // The map is recreated empty whenever either dependency's modification count changes, which
    // clears every memoized accessibility answer.
    myFilesMappings =
      CachedValuesManager.getManager(myProject).createCachedValue(
        () -> CachedValueProvider.Result
          .create(ConcurrentCollectionFactory.createConcurrentIntObjectSoftValueMap(), JSTypeUtils.getTypeInvalidationDependency(), VirtualFileManager.getInstance())
          , false);

    myFileToConfig =
      CachedValuesManager.getManager(myProject).createCachedValue(
        () -> CachedValueProvider.Result
          .create(ConcurrentCollectionFactory.createConcurrentIntObjectSoftValueMap(), JSTypeUtils.getTypeInvalidationDependency(), VirtualFileManager.getInstance())
        , false);
  }

  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isAccessible(@NotNull VirtualFile scope, @NotNull VirtualFile referenced) {
    // Injected fragments are unwrapped to their host file, so the cache keys and graph lookups use
    // the real file.
    if (scope instanceof VirtualFileWindow) {
      scope = ((VirtualFileWindow)scope).getDelegate();
    }

    if (scope.equals(referenced)) {
      return true;
    }

    // While indexes are unavailable everything counts as accessible, and nothing is cached, so no
    // dumb-mode answers outlive indexing.
    if (!isEnabled() || DumbService.isDumb(myProject)) {
      return true;
    }

    // Only files with persistent ids can be cached. Other files have their answer recomputed on
    // every call.
    if (scope instanceof VirtualFileWithId && referenced instanceof VirtualFileWithId) {
      ConcurrentIntObjectMap<ConcurrentIntObjectMap<Boolean>> filesRefsMap = myFilesMappings.getValue();

      int scopeId = ((VirtualFileWithId)scope).getId();
      ConcurrentIntObjectMap<Boolean> scopeFileMap = filesRefsMap.get(scopeId);
      if (scopeFileMap == null) {
        scopeFileMap = ConcurrentCollectionFactory.createConcurrentIntObjectMap();
        // If another thread installed a map for this scope first, that one is used so its entries
        // are not lost.
        final ConcurrentIntObjectMap<Boolean> prevValue = filesRefsMap.putIfAbsent(scopeId, scopeFileMap);
        if (prevValue != null) {
          scopeFileMap = prevValue;
        }
      }

      final int refId = ((VirtualFileWithId)referenced).getId();
      Boolean value = scopeFileMap.get(refId);
      // Two threads may both compute a missing entry; the later put simply overwrites the earlier
      // one.
      if (value == null) {
        value = isAccessibleImpl(scope, referenced);
        scopeFileMap.put(refId, value);
      }
      return value;
    }

    return isAccessibleImpl(scope, referenced);
  }

  @NotNull
  @Override
  public Condition<VirtualFile> getAccessScope(@NotNull VirtualFile scope) {
    // Here dumb mode yields "nothing accessible". isAccessible never reaches this branch because
    // it returns true in dumb mode first.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (DumbService.isDumb(myProject)) {
      return Conditions.alwaysFalse();
    }

    final IntPredicate filterId = getFilterId(scope);
    return file -> filterId.contains(JSImportGraph.getFileId(file));
  }

  @NotNull
  @Override
  public IntPredicate getFilterId(@NotNull VirtualFile scope) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (DumbService.isDumb(myProject)) {
      return el -> false;
    }

    // Checks run in order: standard libraries, then custom libraries, then the preferred config
    // graph, then a typings scope, then the project libraries scope, and finally a graph built
    // from the file's own imports.
    int currentFileId = JSImportGraph.getFileId(scope);
    IntSet ids = myLibraryProvider.getLibrariesIds(true);
    if (ids.contains(currentFileId)) { // special case for standard and so on libs, import without graph
      return ids::contains;
    }
    IntSet customIds = myLibraryProvider.getLibrariesIds(false);
    if (customIds.contains(currentFileId)) { // special case for standard and so on libs, import without graph
      return customIds::contains;
    }
    // These effective library ids are added to every graph-based answer below.
    IntSet libraries = myLibraryProvider.getEffectiveLibrariesIds();

    // For example, with src/a.ts included by a tsconfig.json graph, the predicate accepts ids in
    // that graph or in the effective libraries; a file with no including config falls through to
    // the checks below.
    JSImportGraph preferableGraph = getPreferableIncludeParentGraph(scope);
    if (preferableGraph == null) {
      IntPredicate typingsScope = TypeScriptExternalDefinitionsRegistry.Companion.getTypingsScope(scope);
      if (typingsScope != null) {
        return typingsScope;
      }

      GlobalSearchScope scopeTmp = ProjectScope.getLibrariesScope(myProject);
      if (scopeTmp.accept(scope)) {
       return el -> true; // library files see everything, no graph needed
      }

      // Fallback graph rooted at the file's own imports rather than at a config.
      preferableGraph = myConfigGraphCache.getGraph(TypeScriptFileImportsFactory.createFileImports(myProject, scope));
    }

    final JSImportGraph graph = preferableGraph;
    // The graph is initialized before the returned predicate queries it with containsId.
    graph.initialize();

    return id -> libraries.contains(id) || graph.containsId(id);
  }

  /**
   * Uncached path; isAccessible wraps it with the per-pair cache.
   */
  private boolean isAccessibleImpl(@NotNull VirtualFile scope, @NotNull VirtualFile file) {
    return getAccessScope(scope).value(file);
  }

  @NotNull
  @Override
  public Condition<VirtualFile> getIsInGraphCondition(@NotNull VirtualFile scope) {
    // Unlike getFilterId, this has no dumb-mode or library special cases; membership depends only
    // on the graph.
    JSImportGraph preferableGraph = getPreferableIncludeParentGraph(scope);
    final JSImportGraph graph = preferableGraph != null ? preferableGraph : myConfigGraphCache.getGraph(TypeScriptFileImportsFactory.createFileImports(myProject, scope));
    return graph::containsFile;
  }

  @Nullable
  @Override
  public TypeScriptConfig getPreferableConfig(@Nullable VirtualFile scopeFile) {
    if (scopeFile == null || !scopeFile.isValid()) {
      return null;
    }

    ConcurrentIntObjectMap<VirtualFile> map = myFileToConfig.getValue();
    int id = JSImportGraph.getFileId(scopeFile);
    VirtualFile file = map.get(id);
    if (file != null) {
      // Only the config file is memoized. The TypeScriptConfig is obtained again through
      // parseConfigFile on each hit.
      return file == NO_CONFIG ? null : parseConfigFile(file);
    }

    TypeScriptConfig impl = getPreferableConfigImpl(scopeFile);
    // A negative result is stored as NO_CONFIG, because a missing map entry already means "not
    // looked up yet".
    map.put(id, impl == null ? NO_CONFIG : impl.getConfigFile());
    return impl;
  }

  @Nullable
  private TypeScriptConfig getPreferableConfigImpl(@NotNull VirtualFile scopeFile) {
    // walk up the directories and return the first config whose graph includes the file

    Collection<? extends VirtualFile> preferableConfigs = getNearestParentTsConfigs(scopeFile, false);
    // Trace: for /p/src/a.ts, configs in /p/src are tried first. If none of their graphs includes
    // the file, the search continues from /p/src, whose parent /p is checked next, and so on up to
    // the root.
    while (preferableConfigs.size() > 0) {
      ProgressManager.checkCanceled();

      for (VirtualFile preferableConfig : preferableConfigs) {
        TypeScriptConfig el = parseConfigFile(preferableConfig);
        if (el != null && configGraphIncludesFile(scopeFile, el)) {
          return el;
        }
      }

      // Every file in one batch comes from the same directory, so the parent of any one of them is
      // that directory.
      VirtualFile anyConfig = ContainerUtil.getFirstItem(preferableConfigs);
      preferableConfigs = getNearestParentTsConfigs(anyConfig.getParent(), false);
    }

    return null;
  }

  @Override
  public boolean configGraphIncludesFile(@NotNull VirtualFile file, @NotNull TypeScriptConfig tsConfig) {
    return myConfigGraphCache.isConfigInclude(file, tsConfig);
  }

  @Nullable
  private JSImportGraph getPreferableIncludeParentGraph(@NotNull VirtualFile scopeFile) {
    TypeScriptConfig config = getPreferableConfig(scopeFile);
    return config != null ? getIncludeGraph(scopeFile, config) : null;
  }

  @Nullable
  private JSImportGraph getIncludeGraph(@NotNull VirtualFile scopeFile, @NotNull TypeScriptConfig config) {
    JSImportGraph graph = myConfigGraphCache.getGraph(config);
    // The graph is initialized before containsFile is called, and the graph is returned only if it
    // contains the file; otherwise the result is null.
    graph.initialize(true);
    return isGraphIncludeFile(graph, scopeFile) ? graph : null;
  }

  @Override
  @Nullable
  public TypeScriptConfig getPreferableJSConfig(@NotNull VirtualFile scopeFile) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    TypeScriptConfig tsConfig = getPreferableConfig(scopeFile);
    if (tsConfig != null) {
      return tsConfig;
    }

    // The jsconfig fallback is used only when no tsconfig claims the file. The nearest
    // jsconfig.json must match the file through its include patterns, not through an import graph.
    VirtualFile parent = TypeScriptConfigUtil.getParentConfigWithName(scopeFile, "jsconfig.json");
    TypeScriptConfig config = parseConfigFile(parent);
    if (config != null) {
      JSFileInclude include = config.getInclude();
      return include.accept(scopeFile) ? config : null;
    }
    return null;
  }

  /**
   * Thin wrapper kept for symmetry with getIncludeGraph; membership is decided by the graph alone.
   */
  private static boolean isGraphIncludeFile(@NotNull JSImportGraph el, @NotNull VirtualFile scopeFile) {
    return el.containsFile(scopeFile);
  }

  @Nullable
  @Override
  public TypeScriptConfig parseConfigFile(@Nullable VirtualFile file) {
    // Accepts null, as callers such as getPreferableOrParentConfig can pass a missing file.
    return TypeScriptConfigBase.parseAndCacheConfig(file, myManager);
  }

  @NotNull
  @Override
  public ModificationTracker getTracker() {
      return myVirtualConfigFilesTracker;
  }

  @Override
  public boolean isImplicitIncludedNodeModulesFile(@NotNull Project project, @NotNull VirtualFile file, @NotNull VirtualFile topDirectory) {
    // The project argument is unused; the service's own PsiManager is used instead.
    return isImplicitIncludedNodeModulesFile(myManager, file, topDirectory);
  }

  /**
   * Returns true when the top directory is a types directory, or when the file has no JS PSI, is a
   * CommonJS module, or declares an external TypeScript module. Otherwise the file counts only if
   * it is the entry point that npm package resolution finds under topDirectory.
   */
  public static boolean isImplicitIncludedNodeModulesFile(@NotNull PsiManager psiManager,
                                                          @NotNull VirtualFile file,
                                                          @NotNull VirtualFile topDirectory) {
    if (NodeModuleUtil.isTypesDir(topDirectory)) {
      return true;
    }

    PsiFile psiFile = psiManager.findFile(file);
    // A file with no PSI fails the instanceof check and is therefore treated as included.
    if (!(psiFile instanceof JSFile) || ((JSFile)psiFile).isCommonJSModule() || hasExternalTypeScriptModule(psiFile)) {
      return true;
    }
    // for other JS files of a package only the package entry point is included
    VirtualFile result = JSExactFileReference.resolveForNpmPackages(topDirectory, TypeScriptNodeSearchProcessor.TS_PROCESSOR);
    return file.equals(result);
  }

  /**
   * Scans only the stub-level children of the file or its modules, filtered to TypeScript module
   * tokens, and stops at the first external one.
   */
  private static boolean hasExternalTypeScriptModule(@Nullable PsiFile psiFile) {
    if (psiFile == null) {
      return false;
    }

    return JSStubBasedPsiTreeUtil
      .getFilteredFileOrModuleChildrenStream(psiFile, JSExtendedLanguagesTokenSetProvider.TYPESCRIPT_MODULES, TypeScriptModule.class)
      .anyMatch(TypeScriptModule::isExternal);
  }

  @NotNull
  @Override
  public Set<VirtualFile> getIncludedFiles(@NotNull VirtualFile file) {
    // The graph is built from the file's own import tree, not from any config.
    JSImportGraph graph = myConfigGraphCache.getGraph(TypeScriptFileImportsFactory.createFileImports(myProject, file));
    return graph.getNodes();
  }

  @Nullable
  @Override
  public TypeScriptConfig getPreferableOrParentConfig(@Nullable VirtualFile scopeFile) {
    if (scopeFile != null) {
      TypeScriptConfig configForFile = getPreferableConfig(scopeFile);
      // Falls back to the first nearest config file, in path order, even when that config does not
      // include the file.
      return configForFile != null ? configForFile : parseConfigFile(ContainerUtil.getFirstItem(getNearestParentTsConfigs(scopeFile, false)));
    }

    return null;
  }

  @Nullable
  @Override
  public TypeScriptConfig getDirectIncludePreferableConfig(@Nullable VirtualFile scopeFile) {
    if (scopeFile != null) {
      // Only the nearest directory that has configs is examined. Inclusion is tested by include
      // patterns, and the search does not walk further up.
      Collection<? extends VirtualFile> configFiles = getNearestParentTsConfigs(scopeFile, false);
      for (VirtualFile file : configFiles) {
        TypeScriptConfig config = parseConfigFile(file);
        if (config != null && config.getInclude().accept(scopeFile)) {
          return config;
        }
      }
    }

    return null;
  }

  @NotNull
  @Override
  public List<VirtualFile> getRootConfigFiles() {
    // Passing true restricts the search to each content root directory itself, so configs above
    // the roots are not reported.
    return StreamEx.of(ProjectRootManager.getInstance(myProject).getContentRoots())
      .map(root -> getNearestParentTsConfigs(root, true))
      .<VirtualFile>flatMap(Collection::stream)
      .toImmutableList();
  }

  @NotNull
  @Override
  public GlobalSearchScope createConfigScope(@NotNull TypeScriptConfig config) {
    final JSImportGraph graph = myConfigGraphCache.getGraph(config);
    // Membership is decided purely by graph id. The scope claims both module content and libraries
    // so that searches are not narrowed before the graph check.
    final GlobalSearchScope scope = new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return graph.containsId(JSImportGraph.getFileId(file));
      }

      @Override
      public boolean isSearchInModuleContent(@NotNull Module aModule) {
        return true;
      }

      @Override
      public boolean isSearchInLibraries() {
        return true;
      }
    };

    // Also exposes the id predicate, so callers that work with ids can filter without resolving
    // files.
    return new GlobalSearchScopeWithIdFilter(scope, graph::containsId);
  }

  @NotNull
  public static Collection<? extends VirtualFile> getNearestParentTsConfigs(@Nullable VirtualFile fileOrDirectory,
                                                                            boolean checkCurrentDirectoryOnly) {
    // Null or invalid input yields an empty list rather than an exception.
    if (fileOrDirectory == null || !fileOrDirectory.isValid()) {
      return Collections.emptyList();
    }

    // With false the search starts at the parent, which is the containing directory for a file;
    // with true it starts at the argument itself.
    VirtualFile dirToCheck = !checkCurrentDirectoryOnly ? fileOrDirectory.getParent() : fileOrDirectory;
    Collection<VirtualFile> result = null;
    // Exact names can be probed cheaply with findChild; pattern matchers require listing every
    // child of each directory.
    List<FileNameMatcher> matchers = FileTypeManagerEx.getInstanceEx().getAssociations(TypeScriptConfigFileType.INSTANCE);
    List<String> exactNames = new ArrayList<>();
    List<FileNameMatcher> other = new ArrayList<>();
    for (FileNameMatcher matcher : matchers) {
      if (matcher instanceof ExactFileNameMatcher) {
        exactNames.add(((ExactFileNameMatcher)matcher).getFileName());
      }
      else {
        other.add(matcher);
      }
    }

    while (dirToCheck != null) {
      ProgressManager.checkCanceled();

      for (String name : exactNames) {
        VirtualFile candidate = dirToCheck.findChild(name);
        if (candidate != null) {
          if (result == null) {
            result = new SmartList<>();
          }
          result.add(candidate);
        }
      }

      if (!other.isEmpty()) {
        // Directories are skipped; only files can be configs.
        for (VirtualFile candidate : dirToCheck.getChildren()) {
          if (candidate.isDirectory()) {
            continue;
          }

          for (FileNameMatcher matcher : other) {
            if (matcher.acceptsCharSequence(candidate.getName())) {
              if (result == null) {
                result = new SmartList<>();
              }
              result.add(candidate);
            }
          }
        }
      }

      // The search stops at the first directory with any match, so every returned file shares one
      // parent directory.
      if (result != null) {
        return sortAndGetConfigFiles(result);
      }

      // In current-directory mode a miss ends the search immediately.
      if (checkCurrentDirectoryOnly) {
        return Collections.emptyList();
      }

      dirToCheck = dirToCheck.getParent();
    }

    return ContainerUtil.emptyList();
  }

  /**
   * The tracker is incremented before listeners run, so listeners that read getTracker see the new
   * count.
   */
  public void afterUpdate(@NotNull Collection<VirtualFile> configs) {
    myVirtualConfigFilesTracker.incModificationCount();
    if (myUpdater != null) {
      myUpdater.queueToUpdate();
    }

    for (TypeScriptConfigListener listener : myListeners) {
      for (VirtualFile config : configs) {
        listener.changed(config);
      }
    }
  }

  @Override
  public void addConfigListener(@NotNull TypeScriptConfigListener listener, @NotNull Disposable parent) {
    myListeners.add(listener);
    // Disposing the parent removes the listener, which ties its lifetime to that disposable.
    Disposer.register(parent, () -> myListeners.remove(listener));
  }

  @NotNull
  private static List<VirtualFile> sortAndGetConfigFiles(@NotNull Collection<VirtualFile> virtualFiles) {
    // Sorting by path makes "first" picks deterministic. For example, /x/tsconfig.app.json sorts
    // before /x/tsconfig.json because 'a' precedes 'j'.
    return StreamEx.of(virtualFiles)
      .sorted(Comparator.comparing(VirtualFile::getPath))
      .toList();
  }
}
