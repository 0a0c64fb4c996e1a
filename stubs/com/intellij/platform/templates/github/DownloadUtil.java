// Stand-in for the host platform's DownloadUtil: saving a URL's content to a file.
package com.intellij.platform.templates.github;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.io.HttpRequests;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class DownloadUtil {
  private DownloadUtil() {
  }

  /** Downloads into a temporary file beside the target and moves it into place, so a failed download leaves no partial target. */
  public static void downloadAtomically(@Nullable ProgressIndicator indicator, @NotNull String url, @NotNull File outputFile) throws IOException {
    File parent = outputFile.getAbsoluteFile().getParentFile();
    Files.createDirectories(parent.toPath());
    File tempFile = File.createTempFile("download.", ".tmp", parent);
    try {
      HttpRequests.request(url).connect(request -> request.saveToFile(tempFile, indicator));
      Files.move(tempFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    finally {
      Files.deleteIfExists(tempFile.toPath());
    }
  }
}
