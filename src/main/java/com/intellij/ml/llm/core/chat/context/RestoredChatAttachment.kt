/*
 * Defines a chat attachment type that adds nothing to ChatAttachment: it forwards the name, text,
 * kind and nullable file pointer unchanged, with no default values, so every argument must be
 * supplied.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.openapi.vfs.pointers.VirtualFilePointer

class RestoredChatAttachment(name: String, text: String, kind: Kind, virtualFilePointer: VirtualFilePointer?) : ChatAttachment(name,
                                                                                                                               text,
                                                                                                                               kind,
                                                                                                                               virtualFilePointer)
