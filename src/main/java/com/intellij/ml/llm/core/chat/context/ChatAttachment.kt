/*
 * Holds a named piece of text with a visibility kind and an optional file pointer.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.openapi.vfs.pointers.VirtualFilePointer

open class ChatAttachment(
  val name: String,
  val text: String,
  val kind: Kind,
  val virtualFilePointer: VirtualFilePointer? = null,
) {
  enum class Kind {
    Visible,

    Hidden,
  }
}
