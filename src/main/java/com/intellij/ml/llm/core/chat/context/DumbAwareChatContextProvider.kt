package com.intellij.ml.llm.core.chat.context

/**
 * A context provider that can be used in all [com.intellij.openapi.project.Project] states.
 */
interface DumbAwareChatContextProvider : ChatContextProvider
