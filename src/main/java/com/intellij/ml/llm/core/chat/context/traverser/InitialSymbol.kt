/*
 * Singleton AttachmentType marker with no state or behaviour of its own.
 */
package com.intellij.ml.llm.core.chat.context.traverser

object InitialSymbol : AttachmentType
