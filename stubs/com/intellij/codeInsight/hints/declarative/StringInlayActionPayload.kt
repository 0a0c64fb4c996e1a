// Stand-in for the host platform's StringInlayActionPayload: a text payload of a declarative hint.
package com.intellij.codeInsight.hints.declarative

data class StringInlayActionPayload(val text: String) : InlayActionPayload
