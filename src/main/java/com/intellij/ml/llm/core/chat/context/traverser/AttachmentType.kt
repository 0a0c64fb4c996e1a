/*
 * Empty marker interface for the kinds a traversed chat attachment can have.
 */
package com.intellij.ml.llm.core.chat.context.traverser

interface AttachmentType
