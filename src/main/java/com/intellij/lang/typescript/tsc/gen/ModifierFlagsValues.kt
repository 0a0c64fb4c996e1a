/*
 * Bit flags for modifiers: each single flag takes its own bit, so flags combine with or and are
 * tested with and. The masks at the end join related flags so one check covers them all.
 */
package com.intellij.lang.typescript.tsc.gen

@Suppress("UNUSED_PARAMETER", "SpellCheckingInspection")
object ModifierFlagsValues {
    val None = 0
      val Export = 1
      val Ambient = 2
      /**
       * From here each flag is 1 shifted left, so Public is 4 and Decorator is 131072.
       */
      val Public = 1 shl 2
      val Private = 1 shl 3
      val Protected = 1 shl 4
      val Static = 1 shl 5
      val Readonly = 1 shl 6
      val Accessor = 1 shl 7
      val Abstract = 1 shl 8
      val Async = 1 shl 9
      val Default = 1 shl 10
      val Const = 1 shl 11
      val HasComputedJSDocModifiers = 1 shl 12 // Indicates the computed modifier flags include modifiers from JSDoc.
      val Deprecated = 1 shl 13 // Deprecated tag.
      val Override = 1 shl 14 // Override method.
      val In = 1 shl 15 // Contravariance modifier
      val Out = 1 shl 16 // Covariance modifier
      val Decorator = 1 shl 17 // Contains a decorator.
      /**
       * This bit is kept out of All and Modifier, just like HasComputedJSDocModifiers.
       */
      val HasComputedFlags = 1 shl 29
      val AccessibilityModifier = Public or Private or Protected
      val ParameterPropertyModifier = AccessibilityModifier or Readonly or Override
      val NonPublicAccessibilityModifier = Private or Protected
      val TypeScriptModifier = Ambient or Public or Private or Protected or Readonly or Abstract or Const or Override or In or Out
      val ExportDefault = Export or Default
      val All = Export or Ambient or Public or Private or Protected or Static or Readonly or Abstract or Accessor or Async or Default or Const or Deprecated or Override or In or Out or Decorator
      /**
       * Example: a value with Static and Decorator set, 32 or 131072, masked with Modifier keeps
       * just 32.
       */
      val Modifier = All and
      Decorator.inv() // All flags except Decorator.
}
