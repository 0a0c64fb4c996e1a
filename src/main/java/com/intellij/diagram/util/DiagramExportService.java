/*
 * Application service that writes a builder's diagram in one of the listed formats, either to a
 * caller-supplied stream or as a web-editor URL string, both asynchronously. isExportInProgress
 * and getOutputFormatForCurrentExport let callers query an export while it runs.
 */
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.ThrowableComputable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a diagram as text in one of the {@link OutputFormat}s, or as a link to an online editor.
 */
public interface DiagramExportService {
  static @NotNull DiagramExportService getInstance() {
    return ApplicationManager.getApplication().getService(DiagramExportService.class);
  }

  boolean isExportInProgress();

  @Nullable
  OutputFormat getOutputFormatForCurrentExport();

  /**
   * The stream arrives as a computable that may throw IOException, so the implementation opens it
   * itself instead of receiving an already open stream.
   */
  @NotNull
  CompletableFuture<Void> runExportAsync(@NotNull DiagramBuilder builder,
                                         @NotNull OutputFormat outputFormat,
                                         @NotNull ThrowableComputable<OutputStream, IOException> outputStreamSupplier);

  @NotNull
  CompletableFuture<String> generateUrlToOpenInWebEditorAsync(@NotNull DiagramBuilder builder, @NotNull OutputFormat outputFormat);

  enum OutputFormat {
    GRAPHML, GRAPHVIZ_DOT, GRAPHVIZ_DOT_WITH_POSITIONS, MERMAID, MX_GRAPH, PLANTUML
  }
}
