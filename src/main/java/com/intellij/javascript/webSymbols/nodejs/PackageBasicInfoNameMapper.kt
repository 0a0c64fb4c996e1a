/*
 * Maps a NodePackageBasicInfo to its package name string, keeping nothing else.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo

internal object PackageBasicInfoNameMapper : (NodePackageBasicInfo) -> String {
  override fun invoke(it: NodePackageBasicInfo): String = it.name
}
