/*
 * Keeps a version-map entry only when its version info is not deprecated and has a non-null URL;
 * every other entry yields false.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.npm.AvailablePackageVersions.VersionInfo
import com.intellij.util.text.SemVer
import kotlin.collections.Map.Entry

internal object AvailableVersionFilter : (Entry<SemVer, VersionInfo>) -> Boolean {
  override fun invoke(entry: Entry<SemVer, VersionInfo>): Boolean {
    val info = entry.value
    return !info.isDeprecated && info.url != null
  }
}
