package com.intellij.javascript.nodejs.packageJson

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer

/**
 * An installed copy of a package: its folder, its package.json (null when the folder has none) and the version it
 * names (null when the package.json has none or names another package).
 */
data class InstalledPackageVersion(val packageDir: VirtualFile, val packageJson: VirtualFile?, val version: SemVer?)
