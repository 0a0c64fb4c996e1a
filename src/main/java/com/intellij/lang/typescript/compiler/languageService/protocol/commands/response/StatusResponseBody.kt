/*
 * Status body: a version string, null until set, and a compile-override flag.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import kotlin.jvm.JvmField

class StatusResponseBody {
    @JvmField var version: String? = null
    @JvmField var compileOverride = false
}
