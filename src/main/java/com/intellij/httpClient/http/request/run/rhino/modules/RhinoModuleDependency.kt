package com.intellij.httpClient.http.request.run.rhino.modules

/**
 * An import of [module]: the import as written, the module it resolves to, and which export each
 * imported name is bound to.
 */
internal data class RhinoModuleDependency(
  val descriptor: ImportDescriptor,
  val module: RhinoModule,
  val matching: List<Pair<ImportItemDescriptor, ExportDescriptor>>,
)
