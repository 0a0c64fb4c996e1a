package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

/**
 * The user preferences sent with "configure"; no field is set by the callers, so none is sent.
 */
class UserPreferences : JSLanguageServiceObject
