// Stand-in for the host platform's FileHyperlinkRawDataFinder: finds the file positions printed in a console line.
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface FileHyperlinkRawDataFinder {
  @NotNull List<FileHyperlinkRawData> find(@NotNull String line);
}
