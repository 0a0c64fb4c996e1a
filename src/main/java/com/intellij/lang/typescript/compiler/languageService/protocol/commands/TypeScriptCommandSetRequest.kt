package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

/**
 * Several requests sent as one: each nested command goes to the service with its own arguments, in insertion order.
 */
class TypeScriptCommandSetRequest : JSLanguageServiceObject {
  @JvmField val nestedRequests: LinkedHashMap<JSLanguageServiceObject, JSLanguageServiceCommand> = LinkedHashMap()
}
