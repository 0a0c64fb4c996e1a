/*
 * Builds an import graph. Its roots are every file the resolver enumerates in the include's root
 * scope, plus the include's additional root files. Its edges are the paths each file references.
 * Edges come from the file's PSI or from FileIncludeIndex, as chosen by
 * processReferencedFilesUsingPsi, and both routes resolve through resolveFile. Equality adds the
 * include to the base class context check.
 */
package com.intellij.lang.javascript.config;

import com.intellij.lang.ecmascript6.index.ES6FileIncludeProvider;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.include.FileIncludeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CommonProcessors;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class JSFileImportsImpl extends JSFileImportsBase {
  @NotNull
  private final JSFileInclude myIncludeScope;

  public JSFileImportsImpl(@NotNull Project project, @NotNull JSConfig config) {
    super(project, config);
    myIncludeScope = config.getInclude();
  }

  public JSFileImportsImpl(@NotNull Project project, @NotNull JSSimpleFileInclude simpleFileInclude) {
    super(project, simpleFileInclude.getResolveContext(), simpleFileInclude.getImportResolver());
    myIncludeScope = simpleFileInclude;
  }

  @Override
  public @NotNull Set<VirtualFile> getOutFiles(@NotNull VirtualFile file) {
    // PSI and index access require a read action. The cancellation check lets a long traversal
    // over many files be interrupted.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    ProgressManager.checkCanceled();
    if (processReferencedFilesUsingPsi(file)) {
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      if (!(psiFile instanceof JSFile)) {
        return Collections.emptySet();
      }

      final Set<String> paths = ((JSFile) psiFile).getReferencedPaths();
      // Referenced paths are preprocessed before resolving, unresolved ones are dropped, and
      // duplicates merge.
      return paths.isEmpty() ? Collections.emptySet() : paths
        .stream()
        .map((path) -> resolveFile(ES6FileIncludeProvider.preProcessPath(path), file))
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
    }
    // Index entries are resolved with their stored path as is, with no extra preprocessing step.
    return FileIncludeIndex.getIncludes(file, myProject).stream()
      .map(fileIncludeInfo -> resolveFile(fileIncludeInfo.path, file))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
  }

  public boolean processReferencedFilesUsingPsi(@NotNull VirtualFile file) {
    // True for files that are not VirtualFileWithId, and for files that TypeScriptLibraryProvider
    // reports as library or bundled library files; all other files take the index route.
    return !(file instanceof VirtualFileWithId) ||
           TypeScriptLibraryProvider.isLibraryOrBundledLibraryFile(myProject, file);
  }

  @Override
  public @NotNull Set<VirtualFile> getRootFiles() {
    final GlobalSearchScope scope = myIncludeScope.getRootScope(myProject);
    CommonProcessors.CollectProcessor<VirtualFile> processor = new CommonProcessors.CollectProcessor<>();
    // Scope files are collected first, and additional root files are appended to the same
    // processor afterwards.
    myResolver.processAllFilesInScope(scope, processor);
    Set<VirtualFile> additionalFiles = myIncludeScope.getAdditionalRootFiles(myProject);
    additionalFiles.forEach(processor::process);
    // Set.copyOf removes files that appear in both sources and returns an immutable set; it throws
    // if any collected element is null.
    return Set.copyOf(processor.getResults());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    JSFileImportsImpl that = (JSFileImportsImpl)o;
    // Equal only when both the context and the include are equal.
    return myIncludeScope.equals(that.myIncludeScope);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myIncludeScope);
  }
}
