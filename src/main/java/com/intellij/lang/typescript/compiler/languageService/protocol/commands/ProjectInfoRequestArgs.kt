/*
 * Adds a needFileNameList flag, false unless set; @JvmField exposes it as a plain Java field.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import kotlin.jvm.JvmField

class ProjectInfoRequestArgs : TypeScriptFileWithConfigArgs() {
    @JvmField var needFileNameList: Boolean = false
}
