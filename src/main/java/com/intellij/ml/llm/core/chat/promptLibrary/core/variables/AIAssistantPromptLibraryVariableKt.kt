/*
 * Gives a variable's dollar-prefixed form, e.g. SELECTION becomes $SELECTION.
 */
@file:JvmName("AIAssistantPromptLibraryVariableKt")

package com.intellij.ml.llm.core.chat.promptLibrary.core.variables

fun AIAssistantPromptLibraryVariable.getDollarVariable(): String = "$$name"
