/*
 * Pushes a JavaScript language level id as a per-directory property under the dialect detector
 * key. For a directory, an explicit dialect mapping wins; failing that, the level comes from the
 * languageLevel field of a nested project's misc.xml, and both lookups are cached in user data
 * stamped with modification counts. After startup or root changes, the project-wide level is
 * pushed into every directory of mapped JS libraries, synchronously in tests and headless runs or
 * else through a debounced queue. When the incremental registry flag is on, this bulk push is
 * skipped and acceptsOrigin instead reports which indexable library origins share roots with the
 * cached library directories.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.FilePropertyPusherBase;
import com.intellij.diagnostic.PerformanceWatcher;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSDisposable;
import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdaterImpl;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.project.ProjectKt;
import com.intellij.psi.FilePropertyKey;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FilePropertyPusherEx;
import com.intellij.util.indexing.roots.PartialAdditionalLibraryIndexableSetOrigin;
import com.intellij.util.indexing.roots.kind.IndexableSetContributorOrigin;
import com.intellij.util.indexing.roots.kind.IndexableSetOrigin;
import com.intellij.util.indexing.roots.kind.LibraryOrigin;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.webcore.libraries.ScriptingLibraryModelBackedBySyntheticLibrary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.serialization.JDomSerializationUtil;

public final class JSLanguageLevelPusher extends FilePropertyPusherBase<String> implements FilePropertyPusherEx<String> {
  /**
   * Shared by all projects, with a 200 ms merge window that restarts on each add, so a burst of
   * root changes collapses into one update; Update.create(project, ...) uses the project as the
   * merge identity, so each project keeps at most one pending update.
   */
  private static final MergingUpdateQueue ourRefreshQueue = new MergingUpdateQueue("JS LanguageLevel update queue", 200, true, null,
                                                                                   JSDisposable.getInstance(), null, false)
    .setRestartTimerOnAdd(true);

  @Override
  public void initExtra(@NotNull Project project) {
    updateJSLibraries(project);
  }

  @Override
  public @NotNull FilePropertyKey<String> getFilePropertyKey() {
    return DialectDetector.KEY;
  }

  @Override
  public boolean pushDirectoriesOnly() {
    // Values are pushed to directories only, not to individual files.
    return true;
  }

  @Override
  public @NotNull String getDefaultValue() {
    return JSLanguageLevel.DEFAULT.getId();
  }

  /**
   * Each cache holds a result together with the modification count it was computed at, so a stale
   * entry is detected by comparing counts.
   */
  private static final Key<Pair<VirtualFile, Long>> SUB_PROJECT_MISC_FILE_KEY = Key.create("js.sub.project.misc.file");
  private static final Key<Pair<String, Long>> LEVEL_IN_MISC_FILE_KEY = Key.create("js.level.in.misc.file");

  @Override
  @Nullable
  public String getImmediateValue(@NotNull Project project, final @Nullable VirtualFile file) {
    if (file == null) {
      // A null file asks for the project-wide level from the project's JS settings.
      return JSRootConfiguration.getInstance(project).getLanguageLevel().getId();
    }

    final String level = JSDialectsMappings.getInstance(project).getImmediateMapping(file);
    if (level != null) {
      return level;
    }

    if (file.isDirectory()) {
      Pair<VirtualFile, Long> cachedValue = file.getUserData(SUB_PROJECT_MISC_FILE_KEY);
      final long vfsStructureModificationsCount = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.getModificationCount();
      // Recomputes only when the VFS structure count has moved, e.g. cached at 41 and now 42 after
      // a file was created, so a newly added or removed store directory is noticed.
      if (cachedValue == null || cachedValue.second.longValue() != vfsStructureModificationsCount) {
        VirtualFile miscXml = null;
        final String basePath = project.getBasePath();
        if (basePath != null) {
          try {
            final VirtualFile ideaDirectory = ProjectKt.getProjectStoreDirectory(file);
            if (ideaDirectory != null) {
              miscXml = ideaDirectory.findChild("misc.xml");

              // The project's own base directory is excluded, so only misc.xml files of nested
              // projects below it supply a level here.
              if (miscXml != null && VfsUtilCore.pathEqualsTo(file, basePath)) {
                miscXml = null;
              }
            }
          }
          catch (Throwable ignored) {
          }
        }
        // A null result is cached too, so a directory without a store directory is not probed
        // again until the VFS structure changes.
        cachedValue = Pair.create(miscXml, vfsStructureModificationsCount);
        file.putUserData(SUB_PROJECT_MISC_FILE_KEY, cachedValue);
      }
      if (cachedValue.first != null) {
        return findLevelInMiscXml(cachedValue.first);
      }
    }

    // Files, and directories with neither a mapping nor a nested misc.xml, get no value of their
    // own.
    return null;
  }

  private static @Nullable String findLevelInMiscXml(final @NotNull VirtualFile misc) {
    Pair<String, Long> cachedValue = misc.getUserData(LEVEL_IN_MISC_FILE_KEY);
    final long modificationCount = misc.getModificationCount();
    // Re-parses only when the file's modification count differs from the cached one; a parse
    // failure or a missing component caches a null level.
    if (cachedValue == null || modificationCount != cachedValue.second.longValue()) {
      String value = null;
      try {
        final Element root = JDOMUtil.load(misc.getInputStream());
        final Element jsSettings = JDomSerializationUtil.findComponent(root, "JavaScriptSettings");
        if (jsSettings != null) {
          value = JDOMExternalizerUtil.readField(jsSettings, "languageLevel");
        }
      }
      catch (Throwable ignored) {
      }
      cachedValue = Pair.create(value, modificationCount);
      misc.putUserData(LEVEL_IN_MISC_FILE_KEY, cachedValue);
    }
    return cachedValue.first;
  }

  @Override
  public @Nullable String getImmediateValue(@NotNull Module module) {
    // Modules supply no level of their own.
    return null;
  }

  @Override
  public boolean acceptsDirectory(final @NotNull VirtualFile file, final @NotNull Project project) {
    return true;
  }

  @Override
  public void persistAttribute(@NotNull Project project, @NotNull VirtualFile fileOrDir, @NotNull String level) throws IOException {
    // Predefined JS library files never get the value written as a persisted attribute.
    if (JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles().contains(fileOrDir)) {
      return;
    }
    super.persistAttribute(project, fileOrDir, level);
  }

  @Override
  public void propertyChanged(@NotNull Project project, @NotNull VirtualFile fileOrDir, @NotNull String language) {
    // When a directory's level changes, only its non-directory children whose file type, resolved
    // by name, is one of the JS-indexed types are marked for reindexing.
    PushedFilePropertiesUpdater.getInstance(project).filePropertiesChanged(fileOrDir, child -> isIndexedFile(child));
  }

  private static boolean isIndexedFile(@NotNull VirtualFile child) {
    if (child.isDirectory()) return false;
    final FileType fileType = FileTypeRegistry.getInstance().getFileTypeByFileName(child.getNameSequence());
    return JavaScriptIndex.getFileTypesToIndexJS().contains(fileType);
  }

  @Override
  public void afterRootsChanged(final @NotNull Project project) {
    updateJSLibraries(project);
  }

  private void updateJSLibraries(final @NotNull Project project) {
    // The default project gets nothing; in incremental mode library directories are handled
    // through acceptsOrigin instead of this bulk push.
    if (project.isDefault() || pushIncrementally()) {
      return;
    }
    // Tests and headless runs push synchronously, so the new levels are in place as soon as the
    // call returns.
    if (ApplicationManager.getApplication().isUnitTestMode() || ApplicationManager.getApplication().isHeadlessEnvironment()) {
      doUpdateJSLibraries(project);
    }
    else {
      ourRefreshQueue.queue(Update.create(project, () -> doUpdateJSLibraries(project)));
    }
  }

  private static boolean pushIncrementally() {
    return Registry.is("js.push.language.level.incrementally");
  }

  private void doUpdateJSLibraries(@NotNull Project project) {
    PerformanceWatcher.Snapshot snapshot = PerformanceWatcher.takeSnapshot();
    // Reads the level under a read action; a disposed project yields null and the update is
    // abandoned.
    final JSLanguageLevel languageLevel = ReadAction.compute(() -> project.isDisposed() ? null : JSRootConfiguration.getInstance(project).getLanguageLevel());
    if (languageLevel == null) return;
    Set<VirtualFile> files = getCachedApplicableLibraryFiles(project);
    // One task per directory root; non-directory entries map to null and mapNotNull drops them.
    List<Runnable> tasks = ContainerUtil.mapNotNull(files, file -> file.isDirectory() ? () -> markRecursively(project, file, languageLevel) : null);
    PushedFilePropertiesUpdaterImpl.invokeConcurrentlyIfPossible(tasks);
    // Logs responsiveness only when there was work, and never in unit tests.
    if (!tasks.isEmpty() && !ApplicationManager.getApplication().isUnitTestMode()) {
      snapshot.logResponsivenessSinceCreation("Pushing JS language level of " + project.getName() + " to " + tasks.size() + " libraries");
    }
  }

  /**
   * Compound libraries are flattened one level into their member libraries; the returned list may
   * repeat a root that appears in several mappings.
   */
  static @NotNull List<VirtualFile> getApplicableLibraryFiles(@NotNull Project project) {
    JSLibraryMappings libraryMappings = ReadAction.compute(() -> project.isDisposed() ? null : JSLibraryMappings.getInstance(project));
    if (libraryMappings == null) return List.of();
    List<VirtualFile> files = new ArrayList<>();
    for (ScriptingLibraryModel model : libraryMappings.getMappings().values()) {
      if (model instanceof ScriptingLibraryMappings.CompoundLibrary) {
        for (ScriptingLibraryModel model1 : ((ScriptingLibraryMappings.CompoundLibrary)model).getLibraries()) {
          addFilesFromModel(files, model1);
        }
        continue;
      }
      addFilesFromModel(files, model);
    }
    return files;
  }

  private static void addFilesFromModel(@NotNull List<VirtualFile> files, @NotNull ScriptingLibraryModel model) {
    Collection<VirtualFile> roots = Collections.emptyList();
    // Models backed by a synthetic library contribute that library's source roots, or nothing if
    // it is absent; other models contribute all their files.
    if (model instanceof ScriptingLibraryModelBackedBySyntheticLibrary) {
      SyntheticLibrary syntheticLibrary = ((ScriptingLibraryModelBackedBySyntheticLibrary)model).getSyntheticLibrary();
      if (syntheticLibrary != null) {
        roots = syntheticLibrary.getSourceRoots();
      }
    }
    else {
      roots = model.getAllFiles();
    }
    for (VirtualFile root : roots) {
      // Only directories are kept, since values are pushed to directories alone.
      if (root.isDirectory()) {
        files.add(root);
      }
    }
  }

  private void markRecursively(final Project project, @NotNull VirtualFile file, final JSLanguageLevel languageLevel) {
    final String value = languageLevel.getId();
    final PushedFilePropertiesUpdater updater = PushedFilePropertiesUpdater.getInstance(project);
    // Walks the tree under the library root, tracking visited entries in the set; each directory
    // is re-checked for validity and updated in its own short read action, because it may be
    // deleted during the walk; returning true keeps the walk going.
    FileBasedIndex.iterateRecursively(file, fileOrDir -> {
      ApplicationManager.getApplication().runReadAction((Runnable)() -> {
        if (fileOrDir.isValid() && fileOrDir.isDirectory()) {
          updater.findAndUpdateValue(fileOrDir, this, value);
        }
      });
      return true;
    }, ProgressManager.getInstance().getProgressIndicator(), new HashSet<>(), ProjectRootManager.getInstance(project).getFileIndex());
  }

  @Override
  public boolean acceptsOrigin(@NotNull Project project, @NotNull IndexableSetOrigin origin) {
    // Origins are claimed only in incremental mode, which is exactly when updateJSLibraries skips
    // the bulk push.
    if (!pushIncrementally()) return false;

    if (origin instanceof LibraryOrigin) {
      Collection<VirtualFile> files = getCachedApplicableLibraryFiles(project);
      if (files.isEmpty()) return false;
      // Matching uses plain equality of roots: a library with class roots {A} and source roots {B}
      // is accepted if B is a cached directory, but a root nested inside a cached directory does
      // not count.
      return intersectFiles(files, ((LibraryOrigin)origin).getClassRoots()) ||
             intersectFiles(files, ((LibraryOrigin)origin).getSourceRoots());
    }
    if (origin instanceof IndexableSetContributorOrigin) {
      Collection<VirtualFile> files = getCachedApplicableLibraryFiles(project);
      if (files.isEmpty()) return false;
      return intersectFiles(files, ((IndexableSetContributorOrigin)origin).getRootsToIndex());
    }
    if (origin instanceof PartialAdditionalLibraryIndexableSetOrigin) {
      Collection<VirtualFile> files = getCachedApplicableLibraryFiles(project);
      if (files.isEmpty()) return false;
      return intersectFiles(files, ((PartialAdditionalLibraryIndexableSetOrigin)origin).getRootsToIndex());
    }
    return false;
  }

  private static @NotNull Set<VirtualFile> getCachedApplicableLibraryFiles(@NotNull Project project) {
    // A disposed project yields an empty set, so no origin is accepted.
    JSLanguageLevelApplicableRootsCache cache = ReadAction.compute(() -> project.isDisposed() ? null : JSLanguageLevelApplicableRootsCache.getInstance(project));
    return cache != null ? cache.getApplicableLibraryFiles() : Set.of();
  }

  private static boolean intersectFiles(Collection<VirtualFile> files1, Collection<VirtualFile> files2) {
    return ContainerUtil.intersects(files1, files2);
  }

  @Override
  public @Nullable String getImmediateValueEx(@NotNull IndexableSetOrigin origin) {
    // Origins carry no level of their own.
    return null;
  }
}
