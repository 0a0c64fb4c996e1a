package com.intellij.ml.llm.context

/**
 * A piece of code context gathered for a prompt; [toQuery] renders it as prompt text.
 */
interface LLMQueryContext {
  fun toQuery(): String
}

/**
 * The context given for an element that no builder understands; it renders as no text.
 */
object EmptyQueryContext : LLMQueryContext {
  override fun toQuery(): String = ""
}
