/*
 * Describes one command-line option: its name, optional parameter and description.
 */
package com.intellij.aqua.runners.js.core

data class CliOption(val name: String, val param: String?, val description: String?)
