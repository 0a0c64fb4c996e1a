/*
 * Orders shared-index commands alphabetically by command name, ignoring case by lowercasing both
 * names in the default locale.
 */
package com.intellij.indexing.shared.generator

import java.util.Locale

internal class CommandNameComparator<T> : Comparator<DumpSharedIndexCommand<*>> {
  override fun compare(a: DumpSharedIndexCommand<*>, b: DumpSharedIndexCommand<*>): Int = compareValues(a.commandName.lowercase(Locale.getDefault()), b.commandName.lowercase(Locale.getDefault()))
}
