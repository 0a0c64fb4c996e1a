/*
 * Downloads a file or directory from a Docker container as a tar archive and unpacks it into the
 * local file system. The download path streams the agent's archive into a temporary tar file,
 * hands that file to an extractor, and deletes it afterwards whether or not extraction succeeded.
 * The default extractor walks the tar entries and writes each file or directory entry locally,
 * either renaming the archive's root segment to the target's name or mapping each remote path
 * through a caller function. Agent futures are unwrapped into ServerRuntimeException, whose
 * message is scanned for known exception names to rethrow a more specific wrapped type.
 */
package com.intellij.docker.utils;

import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.agent.util.TarCompressionUtil;
import com.intellij.docker.remoteRunRuntime.WrappedConflictException;
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException;
import com.intellij.docker.remoteRunRuntime.WrappedNotFoundException;
import com.intellij.docker.remoteRunRuntime.WrappedNotModifiedException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.ThrowableConsumer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Predicate;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteDockerRuntimeUtil {

  private static final Logger LOG = Logger.getInstance(RemoteDockerRuntimeUtil.class);

  /**
   * Adapts the map to a lookup function through get, so a remote path without a key maps to null
   * and is skipped during extraction.
   */
  public static void download(@NotNull DockerAgentContainer application,
                              @NotNull String resourcePath,
                              @NotNull File targetFile,
                              @Nullable Map<String, String> remoteToLocalPathName,
                              @Nullable String machineName,
                              @Nullable Predicate<String> remotePathFilter) throws IOException, ServerRuntimeException {
    download(application, resourcePath, targetFile, remoteToLocalPathName == null ? null : remoteToLocalPathName::get, machineName,
             remotePathFilter);
  }

  /**
   * Download a file or a directory from Docker machine file system.
   *
   * @param application          Docker container to extract
   * @param resourcePath         Path to file or directory on Docker container.
   * @param remoteToLocalMapping Mapping remote path names to local if target is a directory (not applicable if {@code resourcePath} points to file)
   *                             If null, the whole directory with remote root directory name will be downloaded. If empty, nothing will be downloaded.
   * @throws IOException           if any I/O error occurred
   * @throws ServerRuntimeException most probable if the file wasn't found on Docker container
   */
  public static void download(@NotNull DockerAgentContainer application,
                              @NotNull String resourcePath,
                              @NotNull File targetFile,
                              @Nullable Function<String, String> remoteToLocalMapping,
                              @Nullable String machineName,
                              @Nullable Predicate<String> remotePathFilter)
    throws IOException, ServerRuntimeException {
    download(application, resourcePath, machineName, file -> extractTar(file, resourcePath, targetFile, remoteToLocalMapping, remotePathFilter));
  }

  public static void download(@NotNull DockerAgentContainer application,
                              @NotNull String resourcePath,
                              @Nullable String machineName,
                              @NotNull ThrowableConsumer<? super File, ? extends IOException> extractor) throws IOException,
                                                                                                                 ServerRuntimeException {
    // The prefix is the container id's hash code as text, which may be negative, for example
    // "-1234".
    File tarFile = FileUtil.createTempFile(String.valueOf(application.getContainerId().hashCode()), ".download.tar");
    try {
      // The output stream is closed by this inner try before the extractor runs, so the tar file
      // is complete when it is read back.
      try (FileOutputStream tarOutputStream = new FileOutputStream(tarFile)) {
        //region Download file or directory from Docker
        LOG.debug("Downloading '", resourcePath, "' resource from Docker container '", application.getContainerId(), "' created at Docker machine ",
                  "'", machineName, "' to '", tarFile.getAbsolutePath(), "'");
        // Blocks until the agent's copy future completes; failures surface as
        // ServerRuntimeException or one of its wrapped subtypes.
        try (InputStream requestInputStream = executeAgentTask(application.copyArchiveFromContainer(resourcePath))) {
          long size = IOUtils.copyLarge(requestInputStream, tarOutputStream);
          LOG.debug("Downloaded ", size, " bytes from container '", application.getContainerId(), "' to '", tarFile.getAbsolutePath(), "'");
        }
        //endregion
      }
      extractor.consume(tarFile);
    }
    finally {
      // Runs even if downloading or extraction threw; a failed delete is only logged and never
      // masks the original exception.
      if (!tarFile.delete()) {
        LOG.debug("Failed to delete temporary tar file '", tarFile.getPath(), "'");
      }
    }
  }

  /**
   * Blocks on the future and converts a failure cause into a ServerRuntimeException, then routes
   * it through the message-based wrapping below.
   */
  public static <T> T executeAgentTask(CompletableFuture<T> future) throws ServerRuntimeException {
    return executeAgentTask(() -> {
      try {
        return future.join();
      }
      catch (CompletionException e) {
        // A ServerRuntimeException cause is rethrown as is; a cancellation cause without a message
        // gets the default text; any other cause is wrapped whole.
        Throwable cause = e.getCause();
        if (cause instanceof ServerRuntimeException) {
          throw (ServerRuntimeException)cause;
        }
        if (cause instanceof CancellationException) {
          throw new ServerRuntimeException(ObjectUtils.notNull(cause.getMessage(), "Operation cancelled"));
        }
        throw new ServerRuntimeException(e);
      }
    });
  }

  /**
   * Checks run in order and the first match wins, so a message containing both "NotFoundException"
   * and "ConflictException" becomes WrappedNotFoundException. A null message becomes empty,
   * matches nothing, and the original exception is rethrown.
   */
  public static <T> T executeAgentTask(@NotNull ThrowableComputable<T, ? extends ServerRuntimeException> computable)
    throws ServerRuntimeException {
    try {
      return computable.compute();
    }
    catch (ServerRuntimeException e) {
      // TODO Avoid haphazard checks of error messages
      String message = StringUtil.notNullize(e.getMessage());
      if (message.contains("NotFoundException")) {
        throw new WrappedNotFoundException(message);
      }
      else if (message.contains("InternalServerErrorException")) {
        throw new WrappedInternalServerErrorException(message);
      }
      else if (message.contains("NotModifiedException")) {
        throw new WrappedNotModifiedException(message);
      }
      else if (message.contains("ConflictException")) {
        throw new WrappedConflictException(message);
      }
      throw e;
    }
  }

  /**
   * @param resourcePath Path in the container that was requested to be downloaded
   */
  public static void extractTar(@NotNull File tarFile,
                                @NotNull String resourcePath,
                                @NotNull File targetFile,
                                @Nullable Function<String, String> remoteToLocalMapping,
                                @Nullable Predicate<String> remotePathFilter) throws IOException {
    LOG.debug("Extracting '", tarFile.getAbsoluteFile(), "' to '", targetFile.getPath(), "'");
    // The file stream is buffered for the entry-by-entry reads and closed once extraction ends or
    // fails.
    try (InputStream tarInputStream = new BufferedInputStream(new FileInputStream(tarFile))) {
      extractTar(tarInputStream, resourcePath, targetFile,
                 remoteToLocalMapping, remotePathFilter);
    }
  }

  public static void extractTar(@NotNull InputStream inputStream,
                                @NotNull String resourcePath,
                                @NotNull File targetFile,
                                @Nullable Map<String, String> remoteToLocalPathName,
                                @Nullable Predicate<String> remotePathFilter) throws IOException {
    extractTar(inputStream, resourcePath, targetFile, remoteToLocalPathName == null ? null : remoteToLocalPathName::get, remotePathFilter);
  }

  private static void extractTar(@NotNull InputStream inputStream,
                                 @NotNull String resourcePath,
                                 @NotNull File targetFile,
                                 @Nullable Function<String, String> remoteToLocalMapping,
                                 @Nullable Predicate<String> remotePathFilter) throws IOException {
    try (TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(TarCompressionUtil.decompressStream(inputStream))) {
      TarArchiveEntry entry;
      while ((entry = tarArchiveInputStream.getNextTarEntry()) != null) {
        // Only regular files and directories with non-empty names are extracted; every other entry
        // type is passed over.
        if ((entry.isFile() || entry.isDirectory()) &&
            StringUtil.isNotEmpty(entry.getName())) {
          // Entry names are joined onto the parent of the requested path to rebuild each entry's
          // full remote path. For resourcePath "/app/logs" and entry "logs/a.txt" this gives
          // "/app/logs/a.txt"; canonicalization collapses "." and ".." segments.
          String parentPath = PathUtil.getParentPath(resourcePath);
          String fileNameOnHub = FileUtil.toCanonicalPath(String.join("/", parentPath, entry.getName()), '/');
          // A path rejected by the filter is still created locally, but as an empty stub without
          // its contents.
          boolean isStub = remotePathFilter != null && !remotePathFilter.test(fileNameOnHub);
          if (remoteToLocalMapping == null) {
            // Without a mapping, the first segment of the entry name is replaced by the target's
            // name and the result is placed in the target's parent. With target "/tmp/out", entry
            // "logs/a.txt" becomes "/tmp/out/a.txt".
            String cleanTargetName = replacePathPrefix(entry.getName(), targetFile.getName());
            copyTarEntry(tarArchiveInputStream, entry, targetFile.getParentFile(), cleanTargetName, isStub);
          }
          else {
            // With a mapping, the returned name is resolved inside targetFile itself, and a null
            // result skips the entry.
            String targetFileName = remoteToLocalMapping.fun(fileNameOnHub);
            if (targetFileName != null) {
              copyTarEntry(tarArchiveInputStream, entry, targetFile, targetFileName, isStub);
            }
            else {
              LOG.debug("Remote file '" + fileNameOnHub + "' skipped");
            }
          }
        }
      }
    }
  }

  /**
   * Replaces everything before the first slash. ("logs/a.txt", "out") gives "out/a.txt"; ("logs",
   * "out") gives "out"; ("/x", "out") gives "out/x" because the slash is at index 0.
   */
  public static @NotNull String replacePathPrefix(@NotNull String path, @NotNull String newPrefix) {
    int firstSlashPos = path.indexOf('/');
    if (firstSlashPos == -1) {
      firstSlashPos = path.length();
    }

    return newPrefix + path.substring(firstSlashPos);
  }

  private static void copyTarEntry(@NotNull TarArchiveInputStream tarInputStream,
                                   @NotNull TarArchiveEntry tarEntry,
                                   @NotNull File targetDir,
                                   @NotNull String localPathName,
                                   boolean isStubbed) throws IOException {
    // On Windows a backslash in a mapped name splits it into nested directories, which is only
    // logged here.
    if (SystemInfo.isWindows && localPathName.contains("\\")) {
      LOG.info("Extraction path '" + localPathName + "' contains backslashes, which will be treated as path separators");
    }

    File fileTo = new File(targetDir, localPathName);
    // Names such as "../x" or absolute paths that resolve outside targetDir are skipped instead of
    // written.
    if (!isInsideDirectory(targetDir, fileTo)) {
      LOG.warn("Extraction path '" + localPathName + "' points outside of '" + targetDir + "', it will be skipped");
      return;
    }
    if (tarEntry.isFile()) {
      // A file whose parent directories cannot be created is skipped without failing the whole
      // extraction.
      if (!FileUtil.createParentDirs(fileTo)) {
        LOG.warn("Failed to create parent directories for file '" + fileTo + "' it will be skipped");
        return;
      }
      if (isStubbed) {
        // A stub does not read the entry's data; the tar stream skips the unread bytes when the
        // next entry is requested, and an existing local file is left unchanged.
        FileUtil.createIfDoesntExist(fileTo);
      }
      else {
        try (FileOutputStream fileOutputStream = new FileOutputStream(fileTo)) {
          // The tar stream only returns the current entry's bytes, so this copy stops at the
          // entry's end instead of reading into the next entry.
          IOUtils.copyLarge(tarInputStream, fileOutputStream);
        }
      }
    }
    else if (tarEntry.isDirectory()) {
      FileUtil.createDirectory(fileTo);
    }
    else {
      LOG.warn("Failed to copy entry of unknown type '" + fileTo + "', it will be skipped");
    }
  }

  private static boolean isInsideDirectory(@Nullable File baseDir, @NotNull File file) throws IOException {
    // A null base means the current working directory, which is the case when targetFile has no
    // parent. Both sides are canonicalized, so symbolic links and ".." are resolved before the
    // comparison.
    File base = (baseDir != null ? baseDir : new File("")).getCanonicalFile();
    // Path.startsWith compares whole name elements, so "/tmp/outer" is not treated as inside
    // "/tmp/out".
    return file.getCanonicalFile().toPath().startsWith(base.toPath());
  }
}
