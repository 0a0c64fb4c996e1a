/*
 * Project details: config file name and file names, both null until set, plus a
 * language-service-disabled flag.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import kotlin.jvm.JvmField

class ProjectInfo {
    @JvmField var configFileName: String? = null
    @JvmField var fileNames: Array<String>? = null
    @JvmField var languageServiceDisabled = false
}
