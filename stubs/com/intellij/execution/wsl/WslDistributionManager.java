// Stand-in for the host platform's WslDistributionManager: the installed WSL distributions, as `wsl.exe --list --quiet` names them (none where wsl.exe is missing).
package com.intellij.execution.wsl;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class WslDistributionManager {
  private static final WslDistributionManager INSTANCE = new WslDistributionManager();

  public static @NotNull WslDistributionManager getInstance() {
    return INSTANCE;
  }

  public @NotNull CompletableFuture<List<WSLDistribution>> getInstalledDistributionsFuture() {
    return CompletableFuture.supplyAsync(() -> {
      try {
        Process process = new ProcessBuilder("wsl.exe", "--list", "--quiet").redirectErrorStream(true).start();
        // wsl.exe writes its list in UTF-16LE
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_16LE);
        if (process.waitFor() != 0) return List.of();
        return output.lines().map(String::trim).filter(name -> !name.isEmpty()).map(WSLDistribution::new).toList();
      }
      catch (IOException e) {
        return List.of();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return List.of();
      }
    });
  }
}
