/*
 * Holds one linter run's outcome in two final fields, built by one of two factories: one carries a
 * file-level annotation and no errors, the other carries errors and no file-level annotation;
 * neither keeps the input it is given.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of one linter run: the problems found, or a problem with the whole file or the linter's setup. The
 * linter's config file, where a caller passes one, is not kept.
 */
public class JSLinterAnnotationResult {
  /**
   * Stored as passed, with no copy; create stores an immutable empty list here.
   */
  private final @NotNull List<JSLinterError> myErrors;
  private final @Nullable JSLinterFileLevelAnnotation myFileLevelError;

  protected JSLinterAnnotationResult(@NotNull List<JSLinterError> errors,
                                     @Nullable JSLinterFileLevelAnnotation fileLevelError,
                                     @Nullable VirtualFile configFile) {
    myErrors = errors;
    myFileLevelError = fileLevelError;
  }

  public static @NotNull JSLinterAnnotationResult create(@NotNull JSLinterInput<?> input,
                                                         @NotNull JSLinterFileLevelAnnotation fileLevelError,
                                                         @Nullable VirtualFile configFile) {
    // With an empty error list, the annotator's apply draws no per-line annotations for this
    // result.
    return new JSLinterAnnotationResult(Collections.emptyList(), fileLevelError, configFile);
  }

  public static @NotNull JSLinterAnnotationResult createLinterResult(@NotNull JSLinterInput<?> input,
                                                                     @NotNull List<JSLinterError> errors,
                                                                     @Nullable VirtualFile configFile) {
    // A null file-level error makes the editor's annotator clear any banner it set for the file
    // earlier.
    return new JSLinterAnnotationResult(errors, null, configFile);
  }

  public @NotNull List<JSLinterError> getErrors() {
    return myErrors;
  }

  public @Nullable JSLinterFileLevelAnnotation getFileLevelError() {
    return myFileLevelError;
  }
}
