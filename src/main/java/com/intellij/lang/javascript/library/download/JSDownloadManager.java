/*
 * Downloads a library file from a URL into a target directory and records the outcome for the
 * caller to query. downloadLibrary first tries the dev-version form of the location. If that fails
 * with an I/O error and the dev-version form differs from the original, it retries with the
 * original location. Both attempts go through fetch, which stores the resulting path. With a test
 * root set, the URL is mapped to a local file and copied instead of downloaded. When an attempt
 * fails, the method returns null and the caller reads getLastException.
 */
package com.intellij.lang.javascript.library.download;

import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.templates.github.DownloadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSDownloadManager {
  /**
   * May stay null; it is passed straight to the download utility.
   */
  private ProgressIndicator myProgress;
  /**
   * When non-null, downloads are replaced by copies from this local directory.
   */
  private final String myTestRoot;
  private final String myTargetDirPath;
  private JSDownloadException myLastException;
  private String myActualSource;
  /**
   * Set only after a successful fetch, and left unchanged by a failed one.
   */
  private String myTargetFilePath;

  public JSDownloadManager(@Nullable String testRoot) {
    this(getDefaultTargetDirPath(), testRoot);
  }

  public JSDownloadManager(final @NotNull String targetDirPath, @Nullable String testRoot) {
    myTestRoot = testRoot;
    myTargetDirPath = targetDirPath;
    myLastException = null;
  }

  public static String getDefaultTargetDirPath() {
    return JSUtils.getExtLibsDirPath();
  }

  public void setProgressIndicator(final @Nullable ProgressIndicator progressIndicator) {
    myProgress = progressIndicator;
  }

  /**
   * The source is recorded as the location passed in, and the last exception is cleared, so that
   * after the call getLastException reflects only this call.
   */
  public @Nullable String downloadLibrary(final @NotNull String location, final @NotNull String defaultExtension) {
    myActualSource = location;
    myLastException = null;

    String adjustedLocation = getLocation(location, true);
    try {
      String adjustedFileName = getResultFileName(location, defaultExtension, true);
      return fetch(adjustedLocation, adjustedFileName);
    } catch (JSDownloadManager.JSDownloadException e) {
      String originalLocation = getLocation(location, false);
      // Only failures caused by an IOException are retried. A failure to create the directory has
      // no cause and is reported at once, and so is any failure where no dev-version location
      // exists to fall back from.
      if (e.getCause() instanceof IOException && !originalLocation.equals(adjustedLocation)) {
        return downloadFile(originalLocation, defaultExtension);
      } else {
        myLastException = e;
      }
    }

    return null;
  }

  private @Nullable String downloadFile(final @NotNull String location, final @NotNull String defaultExtension) {
    myActualSource = location;
    myLastException = null;

    try {
      final String targetFileName = getResultFileName(location, defaultExtension, false);
      return fetch(location, targetFileName);
    }
    catch (JSDownloadException e) {
      myLastException = e;
    }

    return null;
  }

  /**
   * Protected so subclasses can change how the location is adjusted; with adjustLocation false the
   * location is returned unchanged.
   */
  protected @NotNull String getLocation(final @NotNull String location, boolean adjustLocation) {
    return adjustLocation ? JSLibraryUtil.getDevVersionLocation(location, true) : location;
  }

  protected @NotNull String getResultFileName(final @NotNull String location,
                                               final @NotNull String defaultExtension,
                                               boolean adjustLocation) {
    final String fileName = JSLibraryUtil.makeUniqueFileName(location, adjustLocation);

    final String currentExtension = FileUtilRt.getExtension(fileName);

    // The default extension is appended as given, with no dot added, so it must carry its own dot.
    // For example "jquery" with ".js" becomes "jquery.js", and "lib.foo" with an unknown extension
    // becomes "lib.foo.js".
    return (!currentExtension.isEmpty() &&
            FileTypeManager.getInstance().getFileTypeByExtension(currentExtension) != UnknownFileType.INSTANCE)
           ? fileName
           : (fileName + defaultExtension);
  }

  public String getActualSource() {
    return myActualSource;
  }

  public @Nullable JSDownloadManager.JSDownloadException getLastException() {
    return myLastException;
  }

  /**
   * Wraps fetchImpl so the target path is recorded only when no exception is thrown.
   */
  private @NotNull String fetch(String location, String targetFileName) throws JSDownloadException {
    String path = fetchImpl(location, targetFileName);
    myTargetFilePath = path;
    return path;
  }

  protected @NotNull String fetchImpl(String location, String targetFileName) throws JSDownloadException {
    final File targetDir = new File(myTargetDirPath);
    // The directory is created on demand, and failing to create it is reported as a download error
    // with no cause.
    if (!targetDir.exists() && !targetDir.mkdirs()) {
      throw new JSDownloadException("Can not create " + myTargetDirPath + " directory.");
    }

    // A protocol-relative URL such as "//host/a.js" is given an http scheme so that it can be
    // downloaded.
    if (location.startsWith("//")) {
      location = "http:" + location;
    }

    final String targetPath = myTargetDirPath + File.separatorChar + targetFileName;
    final File targetFile = new File(targetPath);

    try {
      if (myTestRoot == null) {
        downloadImpl(location, targetFile);
      } else {
        final File f = new File(location.replaceFirst("^(http|https)://", FileUtil.toSystemIndependentName(myTestRoot) + "/"));
        FileUtil.copy(f, targetFile);
      }
    }
    catch (IOException e) {
      // A partly written file is removed so that a failed download leaves nothing at the target
      // path.
      if (targetFile.exists()) {
        FileUtil.delete(targetFile);
      }

      throw new JSDownloadException(e);
    }

    return targetPath;
  }

  protected void downloadImpl(final @NotNull String location, final @NotNull File targetFile)
    throws IOException {
    DownloadUtil.downloadAtomically(myProgress, location, targetFile);
  }

  public @Nullable String getTargetFilePath() {
    return myTargetFilePath;
  }

  public @NotNull String getTargetDirPath() {
    return myTargetDirPath;
  }

  public @Nullable ProgressIndicator getProgressIndicator() {
    return myProgress;
  }

  public static class JSDownloadException extends Exception {
    /**
     * Creates a new exception with the specified detail message.
     *
     * @param message the detail message.
     */
    public JSDownloadException(String message) {
      super(message);
    }

    /**
     * Creates a new exception with the specified cause and a detail
     * message of <tt>(cause==null ? null : cause.toString())</tt> (which
     * typically contains the class and detail message of <tt>cause</tt>).
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).  (A <tt>null</tt> value
     *              is permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public JSDownloadException(Throwable cause) {
      super(cause);
    }

    /**
     * Turns the failure into short text for display: the own message when there is no cause, fixed
     * phrases for a missing file or unknown host, and otherwise the cause's message, with null
     * turned into an empty string.
     */
    public @NotNull String getReason() {
      final Throwable t = getCause();
      if (t == null) {
        return StringUtil.notNullize(getMessage());
      }
      else if (t instanceof FileNotFoundException) {
        return "File not found";
      }
      else if (t instanceof UnknownHostException) {
        return "Unknown host";
      }
      else {
        return StringUtil.notNullize(t.getMessage());
      }
    }
  }
}
