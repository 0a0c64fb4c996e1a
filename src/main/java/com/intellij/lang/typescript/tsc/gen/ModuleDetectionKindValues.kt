/*
 * Integer codes for module detection modes, starting at 1, so no mode uses 0.
 */
package com.intellij.lang.typescript.tsc.gen

@Suppress("UNUSED_PARAMETER", "SpellCheckingInspection")
object ModuleDetectionKindValues {
    val Legacy = 1
      val Auto = 2
      val Force = 3
}
