/*
 * Integer codes for module kinds. The values jump from 7 to 99, 100 and 199, so code must not
 * assume they are consecutive.
 */
package com.intellij.lang.typescript.tsc.gen

@Suppress("UNUSED_PARAMETER", "SpellCheckingInspection")
object ModuleKindValues {
    val None = 0
      val CommonJS = 1
      val AMD = 2
      val UMD = 3
      val System = 4
      val ES2015 = 5
      val ES2020 = 6
      val ES2022 = 7
      val ESNext = 99
      val Node16 = 100
      val NodeNext = 199
}
