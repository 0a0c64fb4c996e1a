// Stand-in for the host platform's InlayActionData: what a click on a part of a declarative hint runs (payload and handler id).
package com.intellij.codeInsight.hints.declarative

data class InlayActionData(val payload: InlayActionPayload, val handlerId: String)
