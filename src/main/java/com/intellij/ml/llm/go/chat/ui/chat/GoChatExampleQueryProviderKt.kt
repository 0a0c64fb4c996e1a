/*
 * Extension that picks a random list element, typed as a link label.
 */
@file:JvmName("GoChatExampleQueryProviderKt")

package com.intellij.ml.llm.go.chat.ui.chat

import com.intellij.openapi.util.NlsContexts

fun List<String>.randomNls(): @NlsContexts.LinkLabel String = random()
