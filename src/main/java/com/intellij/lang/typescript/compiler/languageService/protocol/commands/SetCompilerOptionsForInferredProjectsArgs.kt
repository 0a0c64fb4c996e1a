/*
 * Holds inferred-project compiler options as an untyped value, null until set and exposed as a
 * plain field.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import kotlin.jvm.JvmField

class SetCompilerOptionsForInferredProjectsArgs : JSLanguageServiceObject {
    @JvmField var options: Any? = null
}
