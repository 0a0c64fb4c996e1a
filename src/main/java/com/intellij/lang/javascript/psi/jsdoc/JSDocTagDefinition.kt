package com.intellij.lang.javascript.psi.jsdoc

/**
 * What is known of one JSDoc tag: its names and which parts (type, namepath, description) it may carry.
 */
interface JSDocTagDefinition {
  val canonicalName: String

  val synonyms: List<String>

  fun isInline(): Boolean

  fun getName(): String

  fun isSameName(name: CharSequence): Boolean

  fun getLabel(): String

  fun showInQuickInfoDoc(): Boolean

  fun hasType(): Boolean

  fun hasNamepath(): Boolean

  fun hasDescription(): Boolean
}
