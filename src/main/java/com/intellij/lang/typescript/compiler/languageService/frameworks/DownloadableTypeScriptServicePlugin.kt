package com.intellij.lang.typescript.compiler.languageService.frameworks

import com.intellij.lang.typescript.lsp.LspServerDownloader

import org.jetbrains.annotations.ApiStatus

/**
 * Represents a plugin (framework domain knowledge) TypeScript service.
 * Requires a plugin package to be downloaded to the local storage.
 */
@ApiStatus.Experimental
data class DownloadableTypeScriptServicePlugin(
  val shortLabel: String,
  val downloader:LspServerDownloader
) {
  /**
   * Computed on every access, so it follows the downloader's current server package descriptor.
   * The service and protocol use it as their identifier.
   */
  val packageName:String get() = downloader.packageDescriptor.serverPackage.name
}
