package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.openapi.vfs.VirtualFile

/**
 * Pairs a declared range with the installed version for a single package.
 */
data class PackageVersionRangeMatchRequest(
  val packageName: String,
  /**
   * Provided by user. Might be a range or an exact version.
   */
  val versionRange: String,
  /**
   * The resolved, usually exact version of the package.
   */
  val version: String,
  val packageJson: VirtualFile?
)
