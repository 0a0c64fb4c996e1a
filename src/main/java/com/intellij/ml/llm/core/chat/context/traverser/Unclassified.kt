/*
 * Stateless AttachmentType singleton, told apart from other types only by identity.
 */
package com.intellij.ml.llm.core.chat.context.traverser

object Unclassified : AttachmentType
