/*
 * Sealed common type for the outcomes of an authorization attempt: failure, wait list, or a
 * token-bearing result.
 */
package com.intellij.ml.llm.core.grazieAPI

sealed interface GrazieAuthResult
