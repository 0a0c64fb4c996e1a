package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * Asks the services to reload: the projects of one config (its path as the compiler id), or all of them when the id is empty.
 */
class TypeScriptServiceCommandClean(val compilerId: String?)
