package com.intellij.javascript.debugger.sourcemap

import org.jetbrains.debugger.Location
import org.jetbrains.debugger.Vm

/**
 * Turns the mappings of a source line into generated locations, one per generated line of each script. With a source column,
 * the mapping starting nearest before it is taken, else the line's first mapping.
 */
internal class GeneratedLocationsCollector(private val sourceColumn: Int) {
  private val entries = ArrayList<ScriptMappingEntriesInLine>()

  fun add(scriptEntries: ScriptMappingEntriesInLine) {
    entries.add(scriptEntries)
  }

  fun addAll(scriptEntries: Iterable<ScriptMappingEntriesInLine>) {
    scriptEntries.forEach(::add)
  }

  /** The locations, in the order found and without repeats; scripts known only by URL are looked up in the VM. */
  fun getLocations(vm: Vm?): List<Location> {
    val result = LinkedHashSet<Location>()
    for (scriptEntries in entries) {
      val script = scriptEntries.script ?: vm?.scriptManager?.findScriptByUrl(scriptEntries.urlOrFromScript)
      for (mappings in scriptEntries.entries.groupBy { it.generatedLine }.values) {
        val chosen = if (sourceColumn < 0) mappings.minBy { it.sourceColumn }
        else mappings.filter { it.sourceColumn <= sourceColumn }.maxByOrNull { it.sourceColumn } ?: mappings.minBy { it.sourceColumn }
        result.add(if (script == null) Location(scriptEntries.urlOrFromScript, chosen.generatedLine, chosen.generatedColumn)
                   else Location(script, chosen.generatedLine, chosen.generatedColumn))
      }
    }
    return result.toList()
  }
}
