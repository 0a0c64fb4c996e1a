/*
 * Language-service response whose StatusResponseBody stays null until assigned; @JvmField exposes
 * it as a plain Java field.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse
import kotlin.jvm.JvmField

class TypeScriptStatusResponse : JSLanguageServiceResponse {
    @JvmField var body: StatusResponseBody? = null
}
