package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

/**
 * Tells the service the current text of the open and unsaved documents: one "open" request a document (an open file opened
 * again takes the new text), sent together as a command set.
 */
class TypeScriptLanguageServiceUpdateCommand(private val timestamps: Map<VirtualFile, Long>,
                                             private val contents: Map<VirtualFile, Document>) : JSLanguageServiceSimpleCommand {
    override fun getCommand(): String = "open"

    override fun toSerializableObject(): JSLanguageServiceObject {
        val result = TypeScriptCommandSetRequest()
        for ((file, document) in contents) {
            val lineCount = document.lineCount
            val lastLineStart = if (lineCount == 0) 0 else document.getLineStartOffset(lineCount - 1)
            val open = TypeScriptOpenEditorCommand(file, timestamps[file] ?: document.modificationStamp, document.textLength.toLong(),
                                                   lineCount, lastLineStart, document.charsSequence, null)
            result.nestedRequests[open.arguments] = open
        }
        return result
    }
}
