/*
 * Integer codes for JSX emit modes, numbered consecutively from 0 for None to 5.
 */
package com.intellij.lang.typescript.tsc.gen

@Suppress("UNUSED_PARAMETER", "SpellCheckingInspection")
object JsxEmitValues {
    val None = 0
      val Preserve = 1
      val React = 2
      val ReactNative = 3
      val ReactJSX = 4
      val ReactJSXDev = 5
}
