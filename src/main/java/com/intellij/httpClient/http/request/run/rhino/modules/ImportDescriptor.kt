/*
 * Holds one parsed import statement and checks it against a module's export descriptors. match()
 * returns each named item paired with the export it resolves to, and throws an
 * ExportImportProcessingException at the name's offset when an export is missing.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import kotlin.Pair

data class ImportDescriptor(val from: PositionedString,
                            val defaultName: PositionedString?,
                            val namespace: PositionedString?,
                            val itemDescriptors: List<ImportItemDescriptor>) {

  /**
   * A default name only requires that some export is marked default, and it yields no pair. A
   * namespace is not checked.
   */
  fun match(exportDescriptors: List<ExportDescriptor>): List<Pair<ImportItemDescriptor, ExportDescriptor>> {
    // check default
    if (defaultName != null) {
      if (exportDescriptors.none { it.isDefault }) {
        throw ExportImportProcessingException(defaultName.offset,
                                              HttpClientExecutorBundle.message(
                                                "http.client.export.import.processor.no.default.export.message",
                                                from.value))
      }
    }

    // check named
    if (itemDescriptors.isEmpty()) {
      // An import with only a default name or a namespace therefore yields an empty list.
      return emptyList()
    }

    // Named items are looked up by export name among the non-default exports. If two exports share
    // a name, associateBy keeps the last one.
    val exports = exportDescriptors
      .filter { !it.isDefault }
      .associateBy { it.exportName.value }

    return buildList {
      for (itemDescriptor in itemDescriptors) {
        // For example, `import { b as c }` matched against `export { a as b }` pairs the item (b,
        // c) with the descriptor (runtime a, export b).
        val exportDescriptor = exports[itemDescriptor.importName.value]
                               ?: throw ExportImportProcessingException(itemDescriptor.importName.offset,
                                                                        HttpClientExecutorBundle.message(
                                                                          "http.client.export.import.processor.no.export.message",
                                                                          from.value,
                                                                          itemDescriptor.importName.value))
        add(itemDescriptor to exportDescriptor)
      }
    }
  }
}
