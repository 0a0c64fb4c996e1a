/*
 * Argument-free "ideProjectInfo" command whose serializable form is the command object itself,
 * which works because it also implements JSLanguageServiceObject.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand

class TypeScriptGetProjectsInfoRequest : JSLanguageServiceSimpleCommand, JSLanguageServiceObject {

    override fun getCommand() = "ideProjectInfo"

    override fun toSerializableObject(): JSLanguageServiceObject {
        return this
    }
}
