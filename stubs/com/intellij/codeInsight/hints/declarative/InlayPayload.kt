// Stand-in for the host platform's InlayPayload: a named payload of a declarative hint, handed to its actions.
package com.intellij.codeInsight.hints.declarative

data class InlayPayload(val payloadName: String, val payload: InlayActionPayload)
