/*
 * Fixed string constants used as reserved symbol names, kept in one object so code can compare
 * names against a shared source instead of repeating literals.
 */
package com.intellij.lang.typescript.tsc.gen

@Suppress("UNUSED_PARAMETER", "SpellCheckingInspection")
object InternalSymbolNameValues {
    val Call = "__call"
      val Constructor = "__constructor"
      val New = "__new"
      val Index = "__index"
      val ExportStar = "__export"
      val Global = "__global"
      val Missing = "__missing"
      val Type = "__type"
      val Object = "__object"
      val JSXAttributes = "__jsxAttributes"
      // Renamed getter avoids a clash with java.lang.Object.getClass()
      @get:JvmName("getClass_2")
      val Class = "__class"
      val Function = "__function"
      val Computed = "__computed"
      /**
       * Unlike the other double-underscore names, this one also ends in two underscores, so only
       * an exact comparison tells it apart.
       */
      val Resolving = "__resolving__"
      val ExportEquals = "export="
      val Default = "default"
      val This = "this"
}
