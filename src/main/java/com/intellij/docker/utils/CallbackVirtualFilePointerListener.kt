/*
 * Forwards virtual file pointer validity events to two callbacks, beforeChange first and
 * afterChange after, each given only the batch's first pointer, or null when the batch is empty.
 */
package com.intellij.docker.utils

import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerListener

internal class CallbackVirtualFilePointerListener(
  private val afterChange: (VirtualFilePointer?) -> Unit,
  private val beforeChange: (VirtualFilePointer?) -> Unit
) : VirtualFilePointerListener {
  override fun validityChanged(pointers: Array<VirtualFilePointer>) = afterChange(pointers.firstOrNull())
  override fun beforeValidityChanged(pointers: Array<VirtualFilePointer>) = beforeChange(pointers.firstOrNull())
}
