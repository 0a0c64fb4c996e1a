// Stand-in for the host platform's InlayTreeSink: where a declarative collector puts its hints.
package com.intellij.codeInsight.hints.declarative

interface InlayTreeSink {
  fun addPresentation(position: InlayPosition,
                      payloads: List<InlayPayload>? = null,
                      tooltip: String? = null,
                      hasBackground: Boolean,
                      builder: PresentationTreeBuilder.() -> Unit)

  /** Runs [block] when the provider's option [optionId] is on; the stand-in keeps no option settings, so every option is on. */
  fun whenOptionEnabled(optionId: String, block: () -> Unit) {
    block()
  }
}
