package com.intellij.indexing.shared.download

/**
 * Where to look for a suggested shared index: the URLs to try, in order.
 */
interface SharedIndexLookupRequest {
  val lookupUrls: List<String>
}
