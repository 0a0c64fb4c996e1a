/*
 * Message-bus topic on which changes in AI agreement acceptance are announced.
 */
package com.intellij.ml.llm.core.license.agreement

import com.intellij.util.messages.Topic

interface AIAgreementListener {
  fun statusChanged()

  companion object {
    val TOPIC: Topic<AIAgreementListener> = Topic(AIAgreementListener::class.java)
  }
}
