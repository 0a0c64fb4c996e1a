package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.util.containers.CollectionFactory
import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import java.util.Collections

internal const val JS_BLOCK_TAGS_VERSION: Int = 1

/**
 * Every flag defaults to unsupported, false or empty, so a constant only needs to list what it
 * permits.
 */
internal enum class JSDocBlockTags(val allowOptionalParams: Boolean = false,
                                   val namepath: Namepath = Namepath.NOT_SUPPORTED,
                                   val allowTypeAfterNamepath: Boolean = false,
                                   val type: Type = Type.NOT_SUPPORTED,
                                   val commaSeparatedNamePaths: Boolean = false,
                                   val hasNamespaceAsSyntax: Boolean = false,
                                   val allowForced: Boolean = false,
                                   val noTypeNoBracesIfFollowedByContentOnTheSameLine: Boolean = false,
                                   val synonyms: List<String> = listOf(),
                                   val description: Description = Description.NOT_SUPPORTED,
                                   val descriptionEnum: List<String> = listOf()) {
  ;

  enum class Namepath {NOT_SUPPORTED, OPTIONAL, REQUIRED;}
  enum class Type {NOT_SUPPORTED, OPTIONAL, REQUIRED;}
  /**
   * ENUM pairs with descriptionEnum, whose values EnumTagNames gathers for each tag.
   */
  enum class Description {
    NOT_SUPPORTED,
    OPTIONAL,
    REQUIRED,
    COMMENTATOR_NAME,
    OPTIONAL_COMMENTATOR_NAME,
    UNTIL_END_OF_MULTILINE_COMMENT,
    COMMENTARY,
    ENUM;
  }

}

/**
 * Removes every '-', e.g. "a-b-c" gives "abc"; with no dash the receiver itself is returned, not a
 * copy.
 */
internal fun CharSequence.noDash(): CharSequence {
  var dash = indexOf('-')
  if (dash < 0) {
    return this
  }
  val result = StringBuilder()
  var pos = 0
  while (dash >= 0) {
    result.append(this, pos, dash)
    pos = dash + 1
    dash = indexOf('-', pos)
  }
  result.append(this, pos, length)
  return result
}
/**
 * Duplicates collapse, and the result is a read-only view.
 */
internal fun Collection<String>.toCaseInsensitiveCharSequenceSet(): Set<CharSequence> = CollectionFactory.createCharSequenceSet(false, this.size).let {
  it.addAll(this)
  Collections.unmodifiableSet(it)
}

/**
 * Picks a matcher by size: empty never matches, up to four entries are compared one by one
 * ignoring case, and five or more use a set.
 */
internal fun Collection<String>.toCaseInsensitiveCharSequenceContainer(): CharSequenceContainer = if (this.isEmpty()) {
  CharSequenceContainer { _ -> false }
}
else if (this.size == 1) {
  this.first().let {
    CharSequenceContainer { seq -> seq.contentEquals(it, true) }
  }
}
else if (this.size < 5) {
  CharSequenceContainer { seq -> this.any { seq.contentEquals(it, true) } }
}
else {
  val set = CollectionFactory.createCharSequenceSet(false, this.size).let { set ->
    set.addAll(this)
    set
  }
  // lower-cased first letters give a cheap pre-check before the set lookup
  val firstLetters = IntOpenHashSet()
  // Every element must be non-empty here, since it[0] is read.
  set.forEach { firstLetters.add(it[0].lowercaseChar().code) }
  CharSequenceContainer {
    // The isNotEmpty check keeps it[0] from throwing on an empty query.
    it.isNotEmpty() && firstLetters.contains(it[0].lowercaseChar().code) && set.contains(it)
  }
}
