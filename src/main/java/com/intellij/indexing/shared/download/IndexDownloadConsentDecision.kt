package com.intellij.indexing.shared.download

/**
 * The user's answer to downloading shared indexes of one kind from one server.
 */
enum class IndexDownloadConsentDecision {
  ALLOWED, DENIED, UNKNOWN
}
