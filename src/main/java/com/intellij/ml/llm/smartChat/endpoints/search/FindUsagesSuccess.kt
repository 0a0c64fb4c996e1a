/*
 * Successful find-usages outcome holding the found usages as a collection of strings.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

data class FindUsagesSuccess(val usages: Collection<String>) : FindUsagesResult()
