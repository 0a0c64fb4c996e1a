package com.intellij.lang.javascript.library.typings

import com.intellij.util.text.SemVer

/**
 * An npm package by name and version (null when no version is known), e.g. `@types/lodash` 4.14.0:
 * the key of the external definitions caches and install directories.
 */
data class TypeScriptPackageName(val name: String, val version: SemVer?) {
  override fun toString(): String = if (version == null) name else "$name@$version"

  companion object {
    /** The version is read from its text; text that is no version gives a package without one. */
    @JvmStatic
    fun from(name: String, version: String): TypeScriptPackageName = TypeScriptPackageName(name, SemVer.parseFromText(version))
  }
}
