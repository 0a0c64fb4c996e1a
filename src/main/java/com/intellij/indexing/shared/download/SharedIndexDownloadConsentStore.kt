/*
 * Holds consent decisions in memory, keyed by kind and URL, and resolves a suggestion's decision
 * by asking project overriders before the map.
 */
package com.intellij.indexing.shared.download

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/**
 * The consent decisions the user gave for downloading shared indexes, by kind and URL.
 */
@Service
class SharedIndexDownloadConsentStore {
  private val decisions = ConcurrentHashMap<IndexDownloadConsentDecisionKey, IndexDownloadConsentDecision>()

  /**
   * A missing key reads as UNKNOWN.
   */
  fun getDecision(key: IndexDownloadConsentDecisionKey): IndexDownloadConsentDecision = decisions[key] ?: IndexDownloadConsentDecision.UNKNOWN

  fun setDecision(key: IndexDownloadConsentDecisionKey, decision: IndexDownloadConsentDecision) {
    // Removing on UNKNOWN keeps the map free of UNKNOWN values, so it holds only ALLOWED or DENIED
    // entries.
    if (decision == IndexDownloadConsentDecision.UNKNOWN) decisions.remove(key) else decisions[key] = decision
  }

  /**
   * Returns every key of the kind, both allowed and denied.
   */
  fun loadAllDecisions(kind: String): List<IndexDownloadConsentDecisionKey> = decisions.keys.filter { it.kind == kind }

  /**
   * A project's own decision for a kind (see ProjectConsentDecisionOverrider) wins over the stored one.
   */
  fun getDecision(suggestion: SharedIndexSuggestion, project: Project): IndexDownloadConsentDecision {
    val kind = suggestion.sharedIndexId.kind
    // Overriders are all asked in extension order, and the first answer other than UNKNOWN wins:
    // if one answers DENIED and a later one ALLOWED, the result is DENIED.
    val projectDecision = ProjectConsentDecisionOverrider.EP_NAME.extensionList
      .map { it.getDecision(kind, project) }
      .firstOrNull { it != IndexDownloadConsentDecision.UNKNOWN }
    return projectDecision ?: getDecision(IndexDownloadConsentDecisionKey(kind, suggestion.url))
  }

  /**
   * UNKNOWN and DENIED are both dropped.
   */
  fun filterAllowed(suggestions: List<SharedIndexSuggestion>, project: Project): List<SharedIndexSuggestion> =
    suggestions.filter { getDecision(it, project) == IndexDownloadConsentDecision.ALLOWED }
}
