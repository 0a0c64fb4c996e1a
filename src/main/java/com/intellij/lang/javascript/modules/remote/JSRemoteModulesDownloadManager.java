/*
 * Specializes the generic download manager for remote modules: both the download URL and the local
 * result file name are derived from the module location by URL-import helpers, so the
 * adjustLocation flag must match between them. The body is streamed over HTTP straight into the
 * target file.
 */
package com.intellij.lang.javascript.modules.remote;

import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.library.download.JSDownloadManager;
import com.intellij.util.io.HttpRequests;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class JSRemoteModulesDownloadManager extends JSDownloadManager {
  public JSRemoteModulesDownloadManager(@NotNull String rootDirectory) {
    super(rootDirectory, null);
  }

  @Override
  protected @NotNull String getResultFileName(@NotNull String location, @NotNull String extension, boolean adjustLocation) {
    return JSUrlImportsUtil.remoteModuleUrlToEntryPath(location, true, adjustLocation);
  }

  @Override
  protected @NotNull String getLocation(@NotNull String location, boolean adjustLocation) {
    return JSUrlImportsUtil.getRemoteModuleUrlForDownload(location, adjustLocation);
  }

  @Override
  protected void downloadImpl(@NotNull String location, @NotNull File targetFile) throws IOException {
    // Sends the product name as user agent and reports transfer progress through the inherited
    // indicator.
    HttpRequests
      .request(location)
      .productNameAsUserAgent()
      .saveToFile(targetFile, getProgressIndicator());
  }

}
