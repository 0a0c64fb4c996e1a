/*
 * Integer codes for module resolution. NodeJs and Node10 share the value 2, so code 2 maps back to
 * two names.
 */
package com.intellij.lang.typescript.tsc.gen

@Suppress("UNUSED_PARAMETER", "SpellCheckingInspection")
object ModuleResolutionKindValues {
    val Classic = 1
      val NodeJs = 2
      val Node10 = 2
      val Node16 = 3
      val NodeNext = 99
      val Bundler = 100
}
