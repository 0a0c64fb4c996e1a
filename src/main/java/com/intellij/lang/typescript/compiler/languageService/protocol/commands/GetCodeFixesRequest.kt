/*
 * Parameterless "getSupportedCodeFixes" command whose toSerializableObject returns
 * JSLanguageServiceObject.NULL_SERVICE_OBJECT rather than this instance, unlike StatusCommand.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand

class GetCodeFixesRequest : JSLanguageServiceSimpleCommand, JSLanguageServiceObject {

    override fun getCommand(): String {
        return "getSupportedCodeFixes"
    }

    override fun toSerializableObject(): JSLanguageServiceObject {
        return JSLanguageServiceObject.NULL_SERVICE_OBJECT
    }

}
