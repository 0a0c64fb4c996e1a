package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse
import com.intellij.lang.javascript.service.protocol.LocalFilePath

/**
 * The answer to "getCodeFixes": each fix with its description and the text edits it makes, file by file.
 */
class TypeScriptCodeFixesResponse : JSLanguageServiceResponse {
    @JvmField var body: Array<CodeFixAction>? = null

    class CodeFixAction {
        @JvmField var fixName: String? = null
        @JvmField var description: String? = null
        @JvmField var changes: Array<FileCodeEdits>? = null
    }

    class FileCodeEdits {
        @JvmField var fileName: LocalFilePath? = null
        @JvmField var textChanges: Array<CodeEdit>? = null
    }

    /**
     * Replaces the text from start to end (exclusive) with newText.
     */
    class CodeEdit {
        @JvmField var start: TypeScriptResponseCommon.Location? = null
        @JvmField var end: TypeScriptResponseCommon.Location? = null
        @JvmField var newText: String? = null
    }
}
