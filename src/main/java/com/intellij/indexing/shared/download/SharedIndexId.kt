package com.intellij.indexing.shared.download

/**
 * Names one shared index: its kind (e.g. "project"), the server it comes from and its id there.
 */
data class SharedIndexId(val kind: String, val url: String, val indexId: String?)
