package com.intellij.ml.llm.core.chat.context

import com.intellij.openapi.vfs.pointers.VirtualFilePointer

/**
 * A [RelatedCodeChatAttachmentWithFile] is a [ChatAttachment] with related code and an optional file pointer.
 */
class RelatedCodeChatAttachmentWithFile(name: String,
                                        text: String,
                                        kind: Kind = Kind.Visible,
                                        virtualFilePointer: VirtualFilePointer? = null) : ChatAttachment(name, text, kind, virtualFilePointer)
