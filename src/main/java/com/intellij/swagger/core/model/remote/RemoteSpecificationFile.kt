package com.intellij.swagger.core.model.remote

import com.intellij.openapi.vfs.VirtualFile

/**
 * A specification downloaded from a URL and read with Jackson; it has no syntax tree of its own.
 */
interface RemoteSpecificationFile {
    /**
     * The downloaded copy on disk.
     */
    var virtualFile: VirtualFile?
}
