/*
 * Arguments for configurePlugin: the target plugin's name and a key-value configuration map sent
 * along with it.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

class ConfigurePluginRequestArguments(val pluginName: String, val configuration: Map<String, Any>) : JSLanguageServiceObject
