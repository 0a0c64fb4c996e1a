package com.intellij.swagger.core.codegen

/**
 * One generator property of a run configuration, as the table edits it; a row without a name or
 * value is left out of the command line.
 */
data class CliArgumentViewModel(var name: String? = null, var value: String? = null)
