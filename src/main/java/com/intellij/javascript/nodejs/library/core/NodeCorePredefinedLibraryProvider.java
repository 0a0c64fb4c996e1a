/*
 * Supplies at most one predefined JavaScript library, "Node.js Core", for a project.
 * getPredefinedLibraries wraps the model built by getPredefinedLibraryModel in an array. Outside
 * unit test mode, that model exists only when a core library version is configured and its
 * directory is present on disk as a valid directory. The model fetches its synthetic library
 * lazily from NodeCoreSyntheticLibraryProvider, and it narrows its resolve roots to types
 * directories when node typings are in use.
 */
package com.intellij.javascript.nodejs.library.core;

import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.webcore.libraries.ScriptingLibraryModelBackedBySyntheticLibrary;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeCorePredefinedLibraryProvider extends JSPredefinedLibraryProvider {
  
  @Override
  public ScriptingLibraryModel @NotNull [] getPredefinedLibraries(@NotNull Project project) {
    ScriptingLibraryModel model = getPredefinedLibraryModel(project);
    // A null model maps to the shared empty array, so callers get an array in every case.
    ScriptingLibraryModel[] models =
      (model != null ? new ScriptingLibraryModel[]{model} : ScriptingLibraryModel.EMPTY_ARRAY);
    return models;
  }

  private static @Nullable ScriptingLibraryModel getPredefinedLibraryModel(@NotNull Project project) {
    // In unit test mode the version and directory checks are skipped. The synthetic library is
    // fetched right away, and if it is absent no model is offered.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      SyntheticLibrary syntheticLibrary = getSyntheticLibrary(project);
      if (syntheticLibrary == null) {
        return null;
      }
      return new NodeCoreLibraryModel(NullableLazyValue.lazyNullable(() -> syntheticLibrary));
    }

    NodeCoreLibraryConfigurator.NodeLibraryVersion version = NodeCoreLibraryConfigurator.getConfiguredCoreLibraryVersion(project);
    if (version == null) return null;

    File nodeVersionDir = NodeCoreLibraryConfigurator.getNodeVersionDir(version.getNodeVersion());
    VirtualFile nodeVersionVirtualDir = LocalFileSystem.getInstance().findFileByIoFile(nodeVersionDir);
    if (nodeVersionVirtualDir == null || !nodeVersionVirtualDir.isValid() || !nodeVersionVirtualDir.isDirectory()) {
      return null; // we only show the item if corresponding package has been downloaded
    }

    // The synthetic library lookup is deferred until the model's getSyntheticLibrary is first
    // asked for it, rather than running while the list of libraries is built.
    return new NodeCoreLibraryModel(NullableLazyValue.lazyNullable(() -> getSyntheticLibrary(project)));
  }

  private static @Nullable SyntheticLibrary getSyntheticLibrary(@NotNull Project project) {
    return NodeCoreSyntheticLibraryProvider.getSyntheticLibrary(project);
  }

  private static class NodeCoreLibraryModel extends ScriptingLibraryModelBackedBySyntheticLibrary {

    private final NullableLazyValue<SyntheticLibrary> mySyntheticLibraryLazyValue;

    NodeCoreLibraryModel(@NotNull NullableLazyValue<SyntheticLibrary> syntheticLibraryLazyValue) {
      super("Node.js Core", ArrayUtilRt.EMPTY_STRING_ARRAY, ScriptingLibraryModel.LibraryLevel.PREDEFINED, false);
      mySyntheticLibraryLazyValue = syntheticLibraryLazyValue;
    }

    @Override
    public void collectFilesWithGlobalDefinitions(@NotNull Collection<VirtualFile> result) {
      // Global stub files are added whether or not the synthetic library resolves.
      result.addAll(NodeCoreLibraryUtil.getNodeGlobalStubFiles());
    }

    @Override
    public @Nullable SyntheticLibrary getSyntheticLibrary() {
      return mySyntheticLibraryLazyValue.getValue();
    }
    @NotNull
    @Override
    public Collection<VirtualFile> getResolveRoots() {
      Collection<VirtualFile> roots = super.getResolveRoots();
      // If typings are in use and at least one root is a types directory, only those roots are
      // returned, collected into a set that drops duplicates and the original order. Otherwise the
      // superclass roots come back unchanged.
      if (NodeCoreLibraryManager.shouldUseNodeTypings()) {
        Set<VirtualFile> typesDirs = roots.stream().filter(el -> NodeModuleUtil.isTypesDir(el)).collect(Collectors.toSet());
        if (!typesDirs.isEmpty()) {
          return typesDirs;
        }
      }
      return roots;
    }
  }
}
