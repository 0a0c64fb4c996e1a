/*
 * Describes a language-server npm package by its name, its default version and its script path
 * inside the package.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.lang.javascript.library.typings.TypeScriptPackageName
import com.intellij.util.text.SemVer
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class LspServerPackageDescriptor(name: String, defaultVersion: String, val packageRelativePath: String) {
  /**
   * The !! throws during construction if defaultVersion is not valid semver text.
   */
  val defaultSemVer = SemVer.parseFromText(defaultVersion)!!
  val serverPackage = TypeScriptPackageName(name, defaultSemVer)
}
