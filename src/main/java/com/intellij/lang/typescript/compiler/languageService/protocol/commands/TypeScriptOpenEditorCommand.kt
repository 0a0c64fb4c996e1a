package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.openapi.vfs.VirtualFile

/**
 * The "open" request: the service takes the file's text from the editor (fileContent) instead of the disk from now on; an
 * open file opened again takes the new text. The stamp and the sizes let the service tell whether its copy is current.
 */
class TypeScriptOpenEditorCommand(val file: VirtualFile,
                                  timestamp: Long,
                                  contentLength: Long,
                                  lineCount: Int,
                                  lastLineStartOffset: Int,
                                  content: CharSequence?,
                                  projectFileName: String?)
    : TypeScriptCommandWithArguments<TypeScriptOpenEditorCommand.Args>("open", Args().apply {
        this.file = LocalFilePath.create(file.path)
        this.timestamp = timestamp
        this.contentLength = contentLength
        this.lineCount = lineCount
        this.lastLineStartOffset = lastLineStartOffset
        this.fileContent = content?.toString()
        this.projectFileName = projectFileName?.let { LocalFilePath.create(it) }
    }) {
    class Args : TypeScriptFileWithConfigArgs() {
        @JvmField var fileContent: String? = null
        @JvmField var timestamp: Long = 0
        @JvmField var contentLength: Long = 0
        @JvmField var lineCount: Int = 0
        @JvmField var lastLineStartOffset: Int = 0
    }
}
