package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/**
 * A file extension the service is told to read besides its own, and whether such files mix other content with script.
 */
class FileExtensionInfo(val extension: String, val isMixedContent: Boolean)
