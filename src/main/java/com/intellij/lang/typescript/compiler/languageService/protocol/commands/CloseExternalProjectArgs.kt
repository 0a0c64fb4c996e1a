/*
 * Argument object that names the external project file a close request refers to.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

class CloseExternalProjectArgs(val projectFileName: String) : JSLanguageServiceObject
