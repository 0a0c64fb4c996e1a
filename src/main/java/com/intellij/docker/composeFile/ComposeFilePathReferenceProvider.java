/*
 * Creates file-path references inside compose YAML values by wrapping IntelliJ's FileReferenceSet.
 * Callers build a provider and chain withOnlyFolders and withDefaultPathEvaluator before the
 * platform calls createReferences. Each createReferences call builds a new reference set over the
 * given text and offset. That set reads the two settings from the provider's fields, so changing
 * them later affects only sets built after the change. Relative paths and paths ending in a slash
 * are both accepted.
 */
package com.intellij.docker.composeFile;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.paths.StaticPathReferenceProvider;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.Function;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposeFilePathReferenceProvider extends StaticPathReferenceProvider {

  /**
   * Stays null until withDefaultPathEvaluator is called; while it is null, no customization is
   * added and the reference set resolves paths from its default contexts.
   */
  private Function<PsiFile, Collection<PsiFileSystemItem>> myDefaultPathEvaluator;
  /**
   * When true, completion inside the path offers only directories; resolving the references is
   * unaffected.
   */
  private boolean myOnlyFolders;

  public ComposeFilePathReferenceProvider() {
    this(null);
  }

  /**
   * Passing null for the file types puts no restriction on the target files.
   */
  public ComposeFilePathReferenceProvider(FileType @Nullable [] suitableFileTypes) {
    super(suitableFileTypes);
    setEndingSlashNotAllowed(false);
    setRelativePathsAllowed(true);
  }

  public ComposeFilePathReferenceProvider withOnlyFolders(boolean onlyFolders) {
    myOnlyFolders = onlyFolders;
    return this;
  }

  /**
   * Requiring the named DefaultPathEvaluator type instead of a raw Function lets callers pass a
   * lambda that returns the root directories for relative paths.
   */
  public ComposeFilePathReferenceProvider withDefaultPathEvaluator(@NotNull ComposeFilePathReferenceProvider.DefaultPathEvaluator defaultPathEvaluator) {
    myDefaultPathEvaluator = defaultPathEvaluator;
    return this;
  }

  @Override
  public boolean createReferences(@NotNull PsiElement psiElement,
                                  int offset,
                                  String text,
                                  @NotNull List<? super PsiReference> references,
                                  boolean soft) {

    // The flags give case-sensitive matching, allow an ending slash and set no file-type filter,
    // matching the constructor's relative-path setup.
    FileReferenceSet set = new FileReferenceSet(text, psiElement, offset, null, true, false, null) {
      @Override
      protected boolean isUrlEncoded() {
        return super.isUrlEncoded();
      }

      @Override
      protected boolean isSoft() {
        // Uses the caller's soft flag, so an unresolved segment is reported as an error only when
        // soft is false.
        return soft;
      }

      @Override
      public boolean couldBeConvertedTo(boolean relative) {
        // Returning false stops the set from offering to convert the path between relative and
        // absolute form.
        return false;
      }

      @Override
      protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
        return myOnlyFolders ? DIRECTORY_FILTER : Conditions.alwaysTrue();
      }
    };

    if (myDefaultPathEvaluator != null) {
      set.addCustomization(FileReferenceSet.DEFAULT_PATH_EVALUATOR_OPTION, myDefaultPathEvaluator);
    }

    // Adds one reference per path segment, so "./conf/app.env" yields references for ".", "conf"
    // and "app.env"; the method reports success even when no reference was added.
    Collections.addAll(references, set.getAllReferences());
    return true;
  }

  @FunctionalInterface
  public interface DefaultPathEvaluator extends Function<PsiFile, Collection<PsiFileSystemItem>> {

  }

}
