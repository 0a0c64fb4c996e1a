/*
 * Arguments for opening an external project: its file name, its root files, and a type acquisition
 * setting that defaults to disabled.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

class OpenExternalProjectArgs(val projectFileName: String, val rootFiles: Array<ExternalFile>, val typeAcquisition: TypeAcquisition = TypeAcquisition(false)): JSLanguageServiceObject
