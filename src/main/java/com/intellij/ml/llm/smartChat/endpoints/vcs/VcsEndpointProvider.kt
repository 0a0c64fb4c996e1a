/*
 * Supplies the four VCS chat endpoints, for local changes, outgoing commits, log, and open
 * commits, as fresh instances in a fixed order on each request.
 */
package com.intellij.ml.llm.smartChat.endpoints.vcs

import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpointProvider

class VcsEndpointProvider : SmartChatEndpointProvider() {
  override fun getEndpoints(): List<SmartChatEndpoint> {
    return listOf(
      LocalChangesEndpoint(),
      OutgoingChangesEndpoint(),
      VcsLogEndpoint(),
      VcsOpenCommitsEndpoint(),
    )
  }
}
