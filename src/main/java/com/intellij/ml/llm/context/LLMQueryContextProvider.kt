package com.intellij.ml.llm.context

/**
 * Builds a context of one kind (class, method, variable) for an element; an element the kind does
 * not apply to gives [EmptyQueryContext].
 */
interface LLMQueryContextProvider<T> {
  fun from(element: T): LLMQueryContext
}
