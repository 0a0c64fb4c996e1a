/*
 * Models a node executable inside a WSL distribution as a remote interpreter, keeping the
 * distribution and the in-distribution node path next to the reference name built from both.
 */
package com.intellij.javascript.nodejs.interpreter.wsl;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;
import org.jetbrains.annotations.NotNull;

/**
 * A node executable inside a Windows Subsystem for Linux distribution, e.g. wsl://Ubuntu/usr/bin/node.
 */
public class WslNodeInterpreter extends NodeJsRemoteInterpreter {
  private static final String WSL_URL_PREFIX = "wsl://";

  private final WSLDistribution myDistribution;
  private final String myNodePath;

  public WslNodeInterpreter(@NotNull WSLDistribution distribution, @NotNull String nodePath) {
    // The distribution id is put directly before the path with no separator, so the path needs a
    // leading slash to keep the two apart.
    super(WSL_URL_PREFIX + distribution.getMsId() + nodePath);
    myDistribution = distribution;
    myNodePath = nodePath;
  }

  public @NotNull WSLDistribution getDistribution() {
    return myDistribution;
  }

  public @NotNull String getWslDistributionId() {
    return myDistribution.getMsId();
  }

  /**
   * The path of node inside the distribution.
   */
  public @NotNull String getNodePath() {
    return myNodePath;
  }
}
