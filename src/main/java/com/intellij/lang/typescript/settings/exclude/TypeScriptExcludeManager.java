/*
 * Persists per-project TypeScript exclusion settings in the workspace file: two exclusion flags,
 * exact excluded file paths, additional roots, included JS source packages and a processing
 * version. Files are stored as path strings and resolved back to VirtualFiles on read, and paths
 * that no longer resolve are pruned from the stored state on that read. In unit test mode, temp
 * file system files carry a "temp:" prefix so they round-trip through mapToString and
 * getVirtualFilesFor. Mutators assign a new collection to the state field rather than changing the
 * stored one in place. updateProject must run on the event dispatch thread and announces newly
 * indexed library roots.
 */
package com.intellij.lang.typescript.settings.exclude;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsListener;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "TypeScriptGeneratedFilesManager", storages = {@Storage(StoragePathMacros.WORKSPACE_FILE)})
public final class TypeScriptExcludeManager implements PersistentStateComponent<TypeScriptExcludeManager.State> {
  // A fresh State starts at version 1, so isProjectProcessed stays false until updateVersion
  // stores this value.
  private static final int VERSION = 3;
  private static final String TEMP_FILE_PREFIX = "temp:";

  private final Project myProject;
  // Volatile so the whole-object swap in loadState is seen by readers on other threads.
  private volatile State myState = new State();

  public TypeScriptExcludeManager(Project project) {
    myProject = project;
  }

  @NotNull
  public static TypeScriptExcludeManager getInstance(@NotNull Project project) {
    return project.getService(TypeScriptExcludeManager.class);
  }

  public boolean isExcludeDeclarationFiles() {
    return myState.excludeDeclarationFiles;
  }

  public void setExcludeDeclarationFiles(boolean excludeDefinitionFiles) {
    myState.excludeDeclarationFiles = excludeDefinitionFiles;
  }

  public boolean isExcludeGeneratedFiles() {
    return myState.excludeGeneratedFiles;
  }

  @NotNull
  public Collection<VirtualFile> getExcludedPlainFiles() {
    // Example: three stored paths with one file deleted from disk give a set of two, so the sizes
    // differ and the state is rewritten with the two live paths. A duplicated path also collapses
    // in the set and triggers the same rewrite.
    Collection<String> files = getExcludedPaths();
    if (files.isEmpty()) return ContainerUtil.emptyList();
    Set<VirtualFile> filteredFiles = getVirtualFilesFor(files);
    if (filteredFiles.size() != files.size()) {
      updateExcludedFiles(filteredFiles);
    }

    return filteredFiles;
  }

  @NotNull
  public Collection<VirtualFile> getAdditionalRoots() {
    Collection<String> additionalRoots = myState.additionalRoots;
    if (additionalRoots.isEmpty()) return ContainerUtil.emptyList();

    Set<VirtualFile> filteredFiles = getVirtualFilesFor(additionalRoots);
    if (filteredFiles.size() != additionalRoots.size()) {
      updateAdditionalRoots(filteredFiles);
    }
    return filteredFiles;
  }

  @NotNull
  public Collection<String> getExcludedPaths() {
    return myState.exactExcludedFiles;
  }

  // Replaces the stored roots with the string form of the given files; also used by
  // getAdditionalRoots to drop roots that no longer resolve.
  public synchronized void updateAdditionalRoots(@NotNull Collection<VirtualFile> files) {
    myState.additionalRoots = mapToStrings(files);
  }

  private synchronized void updateExcludedFiles(@NotNull Collection<VirtualFile> files) {
    myState.exactExcludedFiles = mapToStrings(files);
  }

  public int getVersion() {
    return myState.version;
  }

  @Override
  @Nullable
  public State getState() {
    return myState;
  }

  public boolean isProjectProcessed() {
    return myState.version == VERSION;
  }

  public void updateVersion() {
    myState.version = VERSION;
  }

  // Appends without removing duplicates and returns false only for empty input, so true does not
  // mean the stored set changed.
  public boolean addFiles(@NotNull Collection<VirtualFile> files) {
    if (files.isEmpty()) return false;

    ArrayList<String> result = new ArrayList<>(getExcludedPaths());
    result.addAll(mapToStrings(files));
    myState.exactExcludedFiles = result;
    return true;
  }

  // Returns true only when at least one stored path matched; an unchanged list leaves the state
  // untouched.
  public boolean removeFiles(@NotNull Collection<String> toRemove) {
    if (toRemove.isEmpty()) return false;
    HashSet<String> set = new HashSet<>(toRemove);
    Collection<String> oldCollection = getExcludedPaths();
    List<String> newList = ContainerUtil.filter(oldCollection, path -> !set.contains(path));
    if (newList.size() != oldCollection.size()) {
      myState.exactExcludedFiles = new ArrayList<>(newList);
      return true;
    }
    return false;
  }

  @NotNull
  private static Set<VirtualFile> getVirtualFilesFor(@NotNull Collection<String> files) {
    LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
    // Outside unit test mode this stays null, so even "temp:" strings go to the local file system
    // lookup.
    TempFileSystem tempFileSystem = ApplicationManager.getApplication().isUnitTestMode() ? TempFileSystem.getInstance() : null;
    return StreamEx.of(files).map(file -> tempFileSystem != null && file.startsWith(TEMP_FILE_PREFIX)
                                          ? tempFileSystem.findFileByPath(file.substring(TEMP_FILE_PREFIX.length()))
                                          : localFileSystem.findFileByPath(file))
      .nonNull()
      .toSet();
  }

  @NotNull
  private static List<String> mapToStrings(@NotNull Collection<VirtualFile> files) {
    return ContainerUtil.mapNotNull(files, TypeScriptExcludeManager::mapToString);
  }

  @NotNull
  public static String mapToString(@NotNull VirtualFile el) {
    boolean isUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();
    return (isUnitTestMode && el.getFileSystem() instanceof TempFileSystem) ? TEMP_FILE_PREFIX + el.getPath() : el.getPath();
  }

  public void setFiles(Collection<VirtualFile> files) {
    myState.exactExcludedFiles = mapToStrings(files);
  }

  @Override
  public void loadState(@NotNull State state) {
    // Replaces the whole state object rather than copying fields into the existing one.
    myState = state;
  }

  @NotNull
  public Set<String> getIncludedJSSourcePackages() {
    return myState.includedJSSourcePackages;
  }

  public void setIncludedJSSourcePackages(@NotNull Set<String> includedJSSourcePackages) {
    myState.includedJSSourcePackages = includedJSSourcePackages;
  }

  public void updateProject(@NotNull Collection<VirtualFile> newFilesToIndex) {
    ThreadingAssertions.assertEventDispatchThread();
    // An already disposed or closed project gets no notification.
    if (myProject.isDisposed() || !myProject.isOpen()) return;
    // Reports no removed roots and the given files as new roots, inside a write action.
    WriteAction.run(() -> AdditionalLibraryRootsListener.fireAdditionalLibraryChanged(myProject,
                                                                                      null,
                                                                                      Collections.emptyList(),
                                                                                      newFilesToIndex,
                                                                                      TypeScriptExcludeManager.class.getName()));
  }

  // Public fields with defaults are what the persistence layer saves and restores; initial values
  // apply to a project with no saved state.
  public static class State {
    public int version = 1;
    public boolean excludeDeclarationFiles = true;
    public boolean excludeGeneratedFiles = true;
    @NotNull
    public Collection<String> exactExcludedFiles = ContainerUtil.emptyList();
    public Collection<String> additionalRoots = ContainerUtil.emptyList();

    public Set<String> includedJSSourcePackages = Collections.emptySet();
  }
}
