// Stand-in for the host's coverage framework CoverageFileProvider: where a suite's coverage data file is.
package com.intellij.coverage;

import org.jetbrains.annotations.Nullable;

public interface CoverageFileProvider {
  @Nullable String getCoverageDataFilePath();
}
