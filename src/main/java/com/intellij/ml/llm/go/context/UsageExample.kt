package com.intellij.ml.llm.go.context

import com.intellij.ml.llm.core.chat.context.traverser.AttachmentType

/**
 * A singleton AttachmentType with no members, serving as a distinct marker.
 */
object UsageExample : AttachmentType
