package com.intellij.indexing.shared.metadata

import java.util.SortedSet

/**
 * What an export adds to the metadata of its shared index: the names of what was indexed and the product it is for.
 */
data class SharedIndexMetadataInfo(
  val indexName: SortedSet<String>? = null,
  val productName: String? = null,
)
