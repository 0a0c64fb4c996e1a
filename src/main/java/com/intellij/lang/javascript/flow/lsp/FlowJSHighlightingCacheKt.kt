@file:JvmName("FlowJSHighlightingCacheKt")

package com.intellij.lang.javascript.flow.lsp

import com.intellij.lang.javascript.flow.Location

import org.eclipse.lsp4j.Range

internal fun Range.toLocation(filePath: String): Location {
    // LSP positions are zero-based. For example, line 0, character 4 becomes line 1, column 5.
    return Location(filePath, start.line + 1, start.character + 1, end.line + 1, end.character + 1)
}
