// Stand-in for the host platform's InlayActionPayload: the data of a declarative hint that its actions read.
package com.intellij.codeInsight.hints.declarative

sealed interface InlayActionPayload
