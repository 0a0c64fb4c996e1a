/*
 * Argument-free "status" command that serializes as itself; toSerializableObject can return this,
 * narrowed to StatusCommand, because the class also implements JSLanguageServiceObject.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand

class StatusCommand : JSLanguageServiceSimpleCommand, JSLanguageServiceObject {

    override fun getCommand(): String {
        return "status"
    }

    override fun toSerializableObject(): StatusCommand {
        return this
    }

}
