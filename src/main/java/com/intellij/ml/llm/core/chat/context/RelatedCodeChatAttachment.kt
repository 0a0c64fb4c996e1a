package com.intellij.ml.llm.core.chat.context

/**
 * A [RelatedCodeChatAttachment] is a [ChatAttachment] with code related to the code the chat is about.
 */
class RelatedCodeChatAttachment(name: String,
                                source: String,
                                kind: Kind = Kind.Visible) : ChatAttachment(name, source, kind)
