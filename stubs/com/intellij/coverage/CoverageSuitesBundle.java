// Stand-in for the host's coverage framework CoverageSuitesBundle: the suites shown together in the coverage view.
package com.intellij.coverage;

import org.jetbrains.annotations.NotNull;

public class CoverageSuitesBundle {
  private final CoverageSuite[] mySuites;

  public CoverageSuitesBundle(@NotNull CoverageSuite suite) {
    mySuites = new CoverageSuite[]{suite};
  }

  public CoverageSuite @NotNull [] getSuites() {
    return mySuites;
  }
}
