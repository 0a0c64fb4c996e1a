package com.intellij.lang.javascript.boilerplate;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.io.HttpRequests;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Downloads files of GitHub repositories.
 */
public final class GithubDownloadUtil {
  private GithubDownloadUtil() {
  }

  /**
   * Downloads {@code url} into a temporary file beside {@code outputFile} and then moves it in place,
   * so that {@code outputFile} is either absent or complete. A failed request is rethrown as an
   * IOException naming the repository, with the request's exception as its cause.
   */
  public static void downloadAtomically(@Nullable ProgressIndicator indicator,
                                        @NotNull String url,
                                        @NotNull File outputFile,
                                        @NotNull String userName,
                                        @NotNull String repositoryName) throws IOException {
    Path target = outputFile.toPath().toAbsolutePath();
    Files.createDirectories(target.getParent());
    Path tempFile = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".download");
    try {
      HttpRequests.request(url).productNameAsUserAgent().connect(request -> request.saveToFile(tempFile.toFile(), indicator));
      Files.move(tempFile, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
    catch (IOException e) {
      throw new IOException("Cannot download " + url + " of github.com/" + userName + "/" + repositoryName, e);
    }
    finally {
      Files.deleteIfExists(tempFile);
    }
  }
}
