/*
 * Holds the outcome of a language-service run: annotation errors plus the paths of processed and
 * emitted files. compose merges several results into one.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

public class JSLanguageServiceResultContainer {
  @NotNull
  private final List<String> myProcessedFiles;
  @NotNull
  private final List<String> myEmittedFiles;
  @NotNull
  private final List<? extends JSAnnotationError> myAnnotationResults;

  /**
   * The lists are stored as given, without copying, so later changes by the caller show through
   * the getters.
   */
  public JSLanguageServiceResultContainer(@NotNull @Unmodifiable List<? extends JSAnnotationError> annotationResults,
                                          @NotNull List<String> processedFiles, @NotNull List<String> emittedFiles) {
    myProcessedFiles = processedFiles;
    myAnnotationResults = annotationResults;
    myEmittedFiles = emittedFiles;
  }

  public @NotNull List<String> getEmittedFiles() {
    return myEmittedFiles;
  }

  public @NotNull List<String> getProcessedFiles() {
    return myProcessedFiles;
  }

  /**
   * Builds a new immutable list on each call, while getResults returns the stored list itself.
   */
  @Deprecated
  public @NotNull @Unmodifiable ImmutableList<JSAnnotationError> getAnnotationResults() {
    return ContainerUtil.immutableList(myAnnotationResults);
  }

  public @NotNull @Unmodifiable List<? extends JSAnnotationError> getResults() {
    return myAnnotationResults;
  }

  /**
   * Concatenates the lists in container order and keeps duplicates. For example, processed lists
   * [a] and [b, a] give [a, b, a]. An empty input yields a container whose three lists are all
   * empty.
   */
  public static @NotNull JSLanguageServiceResultContainer compose(
    @NotNull List<JSLanguageServiceResultContainer> containers) {
    List<String> myProcessedFiles = new ArrayList<>();
    List<String> myEmittedFiles = new ArrayList<>();
    List<JSAnnotationError> myAnnotationResults = new ArrayList<>();
    for (JSLanguageServiceResultContainer container : containers) {
      myProcessedFiles.addAll(container.myProcessedFiles);
      myEmittedFiles.addAll(container.myEmittedFiles);
      myAnnotationResults.addAll(container.myAnnotationResults);
    }

    return new JSLanguageServiceResultContainer(myAnnotationResults, myProcessedFiles, myEmittedFiles);
  }
}
