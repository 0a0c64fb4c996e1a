// Stand-in for the host platform's WslPath: recognises \\wsl$\<distribution>\... paths of the Windows Subsystem for Linux.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WslPath {
  private final String myDistributionId;

  private WslPath(@NotNull String distributionId) {
    myDistributionId = distributionId;
  }

  /** A \\wsl$\ or \\wsl.localhost\ path; null for any other path. */
  public static @Nullable WslPath parseWindowsUncPath(@NotNull String windowsUncPath) {
    WSLDistribution distribution = getDistributionByWindowsUncPath(windowsUncPath);
    return distribution != null ? new WslPath(distribution.getMsId()) : null;
  }

  public @NotNull String getDistributionId() {
    return myDistributionId;
  }

  /** The distribution of a \\wsl$\ or \\wsl.localhost\ path; null for any other path. */
  public static @Nullable WSLDistribution getDistributionByWindowsUncPath(@NotNull String windowsUncPath) {
    String path = windowsUncPath.replace('/', '\\');
    for (String prefix : new String[]{"\\\\wsl$\\", "\\\\wsl.localhost\\"}) {
      if (path.regionMatches(true, 0, prefix, 0, prefix.length())) {
        String rest = path.substring(prefix.length());
        int end = rest.indexOf('\\');
        String msId = end < 0 ? rest : rest.substring(0, end);
        return msId.isEmpty() ? null : new WSLDistribution(msId);
      }
    }
    return null;
  }
}
