/*
 * Gives Flow files a resolve scope built from the project plus Flow's predefined library files and
 * the JS library files required at the Flow language level, with the source roots of the "Node.js
 * Core" library excluded. Files the superclass does not accept get null, and files that don't use
 * the Flow predefined library get the superclass scope. The included set is built once and kept in
 * project user data. The excluded set is a cached value that is recomputed when project roots
 * change. The public useFlowPredefinedLibrary(PsiFile) holds the test that decides which files get
 * the Flow scope.
 */
package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSPredefinedLibraryManager;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.resolve.JavaScriptResolveScopeProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootModificationTracker;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.webcore.libraries.ScriptingLibraryModelBackedBySyntheticLibrary;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FlowJSResolveScopeProvider extends JavaScriptResolveScopeProvider {
  /**
   * Holds the union of the Flow predefined files and the JS files required for the Flow level;
   * once stored, getResolveScope reuses it instead of rebuilding it.
   */
  private static final Key<Set<VirtualFile>> FLOW_PREDEFINED_LIBRARY_SCOPE_KEY = Key.create("js.flow.predefined.library.scope");

  @Override
  public @Nullable GlobalSearchScope getResolveScope(final @NotNull VirtualFile file,
                                                     final @NotNull Project project) {
    // Files the superclass does not accept get no scope from this provider.
    if (!isApplicable(file)) {
      return null;
    }

    if (!useFlowPredefinedLibrary(file, project)) {
      return super.getResolveScope(file, project);
    }

    Set<VirtualFile> flowPredefinedFiles = project.getUserData(FLOW_PREDEFINED_LIBRARY_SCOPE_KEY);
    // Built on first use; concurrent first calls may each build the set, and the last putUserData
    // stays.
    if (flowPredefinedFiles == null) {
      flowPredefinedFiles = getPredefinedFlowLibraryFiles();
      Set<VirtualFile> jsRequiredLibraryFiles =
        JSPredefinedLibraryManager.getPredefinedLibraryManager(project).getRequiredLibraryFilesForResolve(JSLanguageLevel.FLOW);
      // getPredefinedFlowLibraryFiles returns a fresh HashSet, so addAll changes that copy and not
      // the provider's own collections.
      flowPredefinedFiles.addAll(jsRequiredLibraryFiles);
      project.putUserData(FLOW_PREDEFINED_LIBRARY_SCOPE_KEY, flowPredefinedFiles);
    }

    // Cached on the project and tied to ProjectRootModificationTracker, so any root change makes
    // the next call recompute the exclusions.
    Set<VirtualFile> libraryFilesToExclude = CachedValuesManager.getManager(project).getCachedValue(project, () -> {
      Set<VirtualFile> result = new HashSet<>();
      ScriptingLibraryModel nodeLibrary = JSLibraryManager.getInstance(project).getLibraryByName("Node.js Core");
      // If the library is missing or is not backed by a synthetic library, the set stays empty and
      // nothing is excluded.
      if (nodeLibrary instanceof ScriptingLibraryModelBackedBySyntheticLibrary) {
        SyntheticLibrary library = ((ScriptingLibraryModelBackedBySyntheticLibrary)nodeLibrary).getSyntheticLibrary();
        if (library != null) {
          result.addAll(library.getSourceRoots());
        }
      }
      return new CachedValueProvider.Result<>(result, ProjectRootModificationTracker.getInstance(project));
    });

    return getProjectAndLibrariesScope(file, project, flowPredefinedFiles, libraryFilesToExclude);
  }

  private static boolean useFlowPredefinedLibrary(@NotNull VirtualFile file, @NotNull Project project) {
    // findFile can return null; the overload below then returns false because null fails the
    // instanceof check.
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    return useFlowPredefinedLibrary(psiFile);
  }

  public static boolean useFlowPredefinedLibrary(@Nullable PsiFile file) {
    // Needs a JSFile in the Flow dialect plus either the Flow annotation or membership in the
    // predefined Flow files, so unannotated library files still get the Flow scope. Using the
    // original file's virtual file lets a non-physical copy of a library file match too.
    return file instanceof JSFile && DialectDetector.isFlow(file)
           && (FlowJSAnnotation.hasFlowAnnotation(file)
               || getPredefinedFlowLibraryFiles().contains(file.getOriginalFile().getVirtualFile()));
  }

  @NotNull
  private static Set<VirtualFile> getPredefinedFlowLibraryFiles() {
    // Builds a new set on each call from both provider lists; a file present in both lists appears
    // once.
    Set<VirtualFile> files = new HashSet<>(JSCorePredefinedLibrariesProvider.getFlowJSPredefinedLibraryFiles());
    files.addAll(JSCorePredefinedLibrariesProvider.getFlowJSCorePredefinedLibraryFiles());
    return files;
  }
}
