// Stand-in for the host platform's com.intellij.project Kotlin helpers (getProjectStoreDirectory).
package com.intellij.project

import com.intellij.openapi.vfs.VirtualFile

fun getProjectStoreDirectory(file: VirtualFile): VirtualFile? = com.intellij.openapi.project.getProjectStoreDirectory(file)
