/*
 * Wraps a single file name, used as a root file entry of an external project.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

class ExternalFile(val fileName: String)
