/*
 * Stores a tag's traits as passed in, by default a block tag with a description but no type or
 * namepath, and never shown in quick info. Names match without regard to case against the name and
 * each synonym; equality and hashing use only the lowercased name and the block flag.
 */
package com.intellij.lang.javascript.psi.jsdoc

/**
 * A tag that the built-in tables don't know: either declared by a JSDocCustomTagsHandler or met in a comment.
 * Its name is kept as written.
 */
class JSDocCustomTagDefinition(
  private val name: String,
  private val isBlock: Boolean = true,
  override val synonyms: List<String> = listOf(),
  private val allowType: Boolean = false,
  private val allowNamepath: Boolean = false,
  private val allowDescription: Boolean = true,
) : JSDocTagDefinition {
  override val canonicalName: String = name.lowercase()

  override fun isInline(): Boolean = !isBlock

  override fun getName(): String = name

  override fun isSameName(name: CharSequence): Boolean =
    this.name.contentEquals(name, true) || synonyms.any { it.contentEquals(name, true) }

  override fun getLabel(): String = name

  override fun showInQuickInfoDoc(): Boolean = false

  override fun hasType(): Boolean = allowType

  override fun hasNamepath(): Boolean = allowNamepath

  override fun hasDescription(): Boolean = allowDescription

  /**
   * "Foo" and "foo" as block tags are equal whatever their synonyms or other flags; "foo" as an
   * inline tag is not.
   */
  override fun equals(other: Any?): Boolean =
    other is JSDocCustomTagDefinition && other.canonicalName == canonicalName && other.isBlock == isBlock

  override fun hashCode(): Int = canonicalName.hashCode() * 31 + isBlock.hashCode()

  override fun toString(): String = name
}
