/*
 * Collects the parts of an import while parseImport reads it. build() throws
 * IllegalArgumentException unless from has been set, and passes the other parts through as they
 * are.
 */
package com.intellij.httpClient.http.request.run.rhino.modules

internal class ImportDescriptorBuilder {
  var from: PositionedString? = null
  var defaultName: PositionedString? = null
  var namespace: PositionedString? = null
  val itemDescriptors: MutableList<ImportItemDescriptor> = mutableListOf()

  fun build(): ImportDescriptor {
    return ImportDescriptor(
      from = from ?: throw IllegalArgumentException("From must be initialized"),
      defaultName = defaultName,
      namespace = namespace,
      itemDescriptors = itemDescriptors)
  }
}
