/*
 * Describes one command-line option: its flags, an optional parameter placeholder and help text.
 */
package com.intellij.javascript.testing.vitest

class CliOption(val flags: List<String>, val param: String?, val description: String)
