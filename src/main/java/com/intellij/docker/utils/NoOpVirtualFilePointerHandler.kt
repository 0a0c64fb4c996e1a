/*
 * Holds a handler that accepts a nullable virtual file pointer and ignores it.
 */
package com.intellij.docker.utils

import com.intellij.openapi.vfs.pointers.VirtualFilePointer

internal val NoOpVirtualFilePointerHandler: (pointer: VirtualFilePointer?) -> Unit = {}
