// Stand-in for the host platform's AnnotationHolder: where an annotator puts the annotations of a file.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public interface AnnotationHolder {
  @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message);

  @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity);

  boolean isBatchMode();
}
