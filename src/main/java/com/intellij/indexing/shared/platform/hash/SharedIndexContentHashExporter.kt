package com.intellij.indexing.shared.platform.hash

import com.intellij.openapi.progress.ProgressIndicator

/**
 * Supplies a hash provider of its kind (info) for an index export, or null when that kind can't be had for it.
 */
interface SharedIndexContentHashExporter {
  val info: SharedIndexContentHash

  fun createHashProvider(context: SharedIndexContentHashExporterContext, indicator: ProgressIndicator): SharedIndexContentHashProvider?
}
