package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem

/**
 * The file system of the sources that VMs hold; its files are reached through their scripts only (see [getVmFile]).
 */
class VmScriptFileSystem private constructor() : VirtualFileSystem() {
  override fun getProtocol(): String = PROTOCOL

  override fun findFileByPath(path: String): VirtualFile? = null

  companion object {
    const val PROTOCOL: String = "js-vm-script"

    private val INSTANCE = VmScriptFileSystem()

    @JvmStatic
    fun getInstance(): VmScriptFileSystem = INSTANCE
  }
}
