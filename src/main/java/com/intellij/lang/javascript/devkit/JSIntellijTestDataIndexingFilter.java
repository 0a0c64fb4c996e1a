/*
 * Keeps JavaScript-type files that sit in test sources of an IDEA project out of most indexes.
 * affectsIndex picks the indexes the filter governs. For those, the file-type hint accepts non-JS
 * types at once and sends JS types to a per-file slow path, which checks the project and the
 * file's source root.
 */
package com.intellij.lang.javascript.devkit;

import com.intellij.find.ngrams.TrigramIndex;
import com.intellij.ide.projectView.impl.ProjectRootsUtil;
import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.util.ThreeState;
import com.intellij.util.indexing.IndexId;
import com.intellij.util.indexing.IndexedFile;
import com.intellij.util.indexing.hints.BaseFileTypeInputFilter;
import com.intellij.util.indexing.hints.BaseGlobalFileTypeInputFilter;
import com.intellij.util.indexing.hints.FileTypeSubstitutionStrategy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.devkit.util.PsiUtil;

final class JSIntellijTestDataIndexingFilter extends BaseGlobalFileTypeInputFilter {
  @Override
  public int getVersion() {
    return 0;
  }

  /**
   * Only the trigram and filename indexes are left out, so those two see every file and no file is
   * excluded from them.
   */
  @Override
  public boolean affectsIndex(final @NotNull IndexId<?, ?> indexId) {
    // forcefully enable filename index for all files
    return indexId != TrigramIndex.INDEX_ID && indexId != FilenameIndex.NAME;
  }

  @Override
  protected @NotNull BaseFileTypeInputFilter getFileTypeHintForAffectedIndex(final @NotNull IndexId<?, ?> indexId) {
    // The hint judges the file type as it was before substitution.
    return new BaseFileTypeInputFilter(FileTypeSubstitutionStrategy.BEFORE_SUBSTITUTION) {
      @Override
      public @NotNull ThreeState acceptFileType(final @NotNull FileType fileType) {
        // UNSURE defers the decision to slowPathIfFileTypeHintUnsure, so only JS-type files pay
        // for the per-file check.
        if (JavaScriptIndex.getFileTypesToIndexJS().contains(fileType)) {
          return ThreeState.UNSURE;
        }
        // Every non-JS file type is indexed without a per-file check.
        return ThreeState.YES;
      }

      @Override
      public boolean slowPathIfFileTypeHintUnsure(final @NotNull IndexedFile file) {
        // The file is indexed unless it is excluded, so the result is the inverse of
        // isExcludedFromIndex.
        return !isExcludedFromIndex(file.getFile(), indexId, file.getProject());
      }

      private boolean isExcludedFromIndex(final @NotNull VirtualFile virtualFile, final @NotNull IndexId<?, ?> indexId, final Project project) {
        // With no project, the source root cannot be checked, so the file is kept in the index.
        if (project == null) return false;
        // Test-source exclusion applies only when the project is an IDEA project; in any other
        // project nothing is excluded.
        if (PsiUtil.isIdeaProject(project)) {
          if (ProjectRootsUtil.isInTestSource(virtualFile, project)) return true;
        }
        return false;
      }
    };
  }
}
