/*
 * Holds a callback that accepts a nullable virtual file pointer and does nothing.
 */
package com.intellij.docker.utils

import com.intellij.openapi.vfs.pointers.VirtualFilePointer

internal val NoOpVirtualFilePointerAction: (pointer: VirtualFilePointer?) -> Unit = {}
