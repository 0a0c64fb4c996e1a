/*
 * Only hostInfo is required; file and preferences start as null, extraFileExtensions starts as an
 * empty array, and all are set after construction.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

class ConfigureRequestArguments(var hostInfo: String) : JSLanguageServiceObject {
    var file: String? = null
    var extraFileExtensions: Array<FileExtensionInfo> = arrayOf()
    var preferences: UserPreferences? = null
}
