package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand

/**
 * The "reloadProjects" request: the service reads the configs and files of its projects again; with arguments, those of one config.
 */
class TypeScriptReloadProjectsCommand(private val args: TypeScriptFileWithConfigArgs?) : JSLanguageServiceSimpleCommand {
    constructor() : this(null)

    override fun getCommand(): String = "reloadProjects"

    override fun toSerializableObject(): JSLanguageServiceObject = args ?: JSLanguageServiceObject.NULL_SERVICE_OBJECT
}
