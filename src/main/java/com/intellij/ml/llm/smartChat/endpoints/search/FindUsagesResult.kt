/*
 * Sealed root of find-usages outcomes, so callers can match its subclasses exhaustively in a when
 * expression.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

sealed class FindUsagesResult
