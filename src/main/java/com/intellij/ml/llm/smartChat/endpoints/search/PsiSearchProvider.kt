package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.openapi.diagnostic.Logger

/**
 * File-level logger keyed to PsiSearchProvider's class for its log category.
 */
private val logger = Logger.getInstance(PsiSearchProvider::class.java)
