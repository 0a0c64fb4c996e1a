// Stand-in for the host platform's InlayPosition: where a declarative hint sits.
package com.intellij.codeInsight.hints.declarative

sealed interface InlayPosition
