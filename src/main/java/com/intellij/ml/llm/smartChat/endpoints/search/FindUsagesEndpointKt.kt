/*
 * Holds a file-private logger named after FindUsagesEndpoint, in the FindUsagesEndpointKt facade.
 */
@file:JvmName("FindUsagesEndpointKt")

package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(FindUsagesEndpoint::class.java)
