/*
 * Queries the registered PriorityProviderFactory extensions in list order, logging each exception
 * a factory throws instead of propagating it.
 */
@file:JvmName("PriorityProviderFactoryKt")

package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.psi.PsiElement

fun createPsiPriorityProvider(completionContext: String): (suspend (PsiElement) -> Double)? =
  PriorityProviderFactory.EP_NAME.extensionList.forEach { factory ->
    runCatching {
      // The inline return exits the whole function with the first non-null provider; if no factory
      // yields one, the forEach ends and null is returned.
      factory.createPsiPriorityProvider(completionContext)?.let { return it }
    }.getOrLogException(logger)
  }.run { null }

fun createPriorityProvider(completionContext: String): (suspend (String) -> Double)? =
  PriorityProviderFactory.EP_NAME.extensionList.forEach { factory ->
    runCatching {
      factory.createPriorityProvider(completionContext)?.let { return it }
    }.getOrLogException(logger)
  }.run { null }

/**
 * Unlike the creators, this asks every factory, continuing past failures.
 */
fun downloadArtifactsIfNecessary(): Unit =
  PriorityProviderFactory.EP_NAME.extensionList.forEach { factory ->
    runCatching {
      factory.downloadArtifactsIfNecessary()
    }.getOrLogException(logger)
  }
