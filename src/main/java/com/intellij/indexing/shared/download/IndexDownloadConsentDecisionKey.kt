package com.intellij.indexing.shared.download

/**
 * What a consent decision is about: a kind of shared indexes from one URL.
 */
data class IndexDownloadConsentDecisionKey(val kind: String, val url: String)
