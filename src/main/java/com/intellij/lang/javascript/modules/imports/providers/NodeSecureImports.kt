/*
 * Holds the ":" marker, the "node:" prefix built from it, and a 16.0.0 minimum Node version.
 */
package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.util.text.SemVer

object NodeSecureImports {
  @JvmField
  val MINIMAL_NODE_VERSION: SemVer = SemVer("16.0.0", 16, 0, 0)
  @JvmField
  val SCHEMA_MARKER: String = ":"

  @JvmField
  val NODE_SCHEMA: String = "node${SCHEMA_MARKER}"
}
