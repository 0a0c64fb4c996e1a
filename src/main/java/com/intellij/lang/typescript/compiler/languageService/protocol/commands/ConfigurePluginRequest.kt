/*
 * Sends a "configurePlugin" command with the given arguments; the command object is itself also a
 * JSLanguageServiceObject.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

class ConfigurePluginRequest(args: ConfigurePluginRequestArguments)
  : TypeScriptCommandWithArguments<ConfigurePluginRequestArguments>("configurePlugin", args), JSLanguageServiceObject
