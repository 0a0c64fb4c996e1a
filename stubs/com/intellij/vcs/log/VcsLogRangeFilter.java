// Stand-in for the version control log's VcsLogRangeFilter: commits in ref ranges (exclusive..inclusive).
package com.intellij.vcs.log;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public interface VcsLogRangeFilter extends VcsLogFilter {
  @NotNull List<RefRange> getRanges();

  /** The ranges as the filter shows them: "exclusive..inclusive". */
  default @NotNull Collection<String> getTextPresentation() {
    return getRanges().stream().map(range -> range.getExclusiveRef() + ".." + range.getInclusiveRef()).toList();
  }

  final class RefRange {
    private final String myExclusiveRef;
    private final String myInclusiveRef;

    public RefRange(@NotNull String exclusiveRef, @NotNull String inclusiveRef) {
      myExclusiveRef = exclusiveRef;
      myInclusiveRef = inclusiveRef;
    }

    public @NotNull String getExclusiveRef() {
      return myExclusiveRef;
    }

    public @NotNull String getInclusiveRef() {
      return myInclusiveRef;
    }
  }
}
