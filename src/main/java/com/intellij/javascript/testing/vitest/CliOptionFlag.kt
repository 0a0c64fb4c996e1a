/*
 * Builds the help text shown for a single flag of an option, pointing short flags to the long one.
 */
package com.intellij.javascript.testing.vitest

class CliOptionFlag(val flag: String, val option: CliOption) {
  internal fun description(): String {
    if (isPrimaryFlag(flag)) {
      return option.description
    }
    // A short flag like "-r" gets "See --root" from the first flag starting with "--". If the
    // option has no such flag, the full description is used instead.
    return option.flags.firstOrNull { isPrimaryFlag(it) }
      ?.let { "See $it" }
    ?: option.description
  }
}
