/*
 * Defines a module-internal length cap of 4000, merged into a shared JVM facade class.
 */
@file:JvmName("ReadFileEndpointKt")
@file:JvmMultifileClass

package com.intellij.ml.llm.smartChat.endpoints

internal const val MAX_FILE_LENGTH_TO_SEND = 4000
