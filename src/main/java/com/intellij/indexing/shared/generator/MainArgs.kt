package com.intellij.indexing.shared.generator

import com.intellij.platform.util.ArgsParser

/**
 * The base of every command's options; each command declares its own on the parser.
 */
open class MainArgs(parser: ArgsParser)
