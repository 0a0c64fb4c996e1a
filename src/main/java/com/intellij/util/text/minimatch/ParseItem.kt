package com.intellij.util.text.minimatch

/**
 * One parsed piece of a minimatch pattern; [source] is the pattern text it was parsed from.
 */
abstract class ParseItem(val source: String) {
  abstract fun match(file: CharSequence, options: MinimatchOptions): Boolean
}
