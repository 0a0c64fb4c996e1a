/*
 * Provides the module-internal logger that the resolver uses to warn about variables without
 * substitutions.
 */
@file:JvmName("AIAssistantPromptLibraryVariablesResolverKt")

package com.intellij.ml.llm.core.chat.promptLibrary.core.variables

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

internal val logger: Logger = logger<AIAssistantPromptLibraryVariablesResolver>()
