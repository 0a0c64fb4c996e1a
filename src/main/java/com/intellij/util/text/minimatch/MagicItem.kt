/*
 * Matches input against a raw regular expression source anchored with ^ and $, so the whole string
 * must match. Case is ignored when nocase was set at construction; the options passed to match are
 * not consulted.
 */
package com.intellij.util.text.minimatch

import java.util.regex.Pattern

class MagicItem(source: String, options: MinimatchOptions) : ParseItem(source) {
  private val pattern = Pattern.compile("^$source$", if (options.nocase) Pattern.CASE_INSENSITIVE else 0)

  override fun match(file: CharSequence, options: MinimatchOptions): Boolean = pattern.matcher(file).matches()

  override fun toString(): String = "RegExp(\"$source\")"
}
