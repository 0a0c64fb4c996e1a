package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.util.Key
import org.jetbrains.debugger.Script

/** The file holding a script's source as the VM has it, kept on the script. */
internal val VM_SCRIPT_FILE_KEY: Key<VmScriptFile> = Key.create("js.debugger.vm.script.file")

/** The script's VM source file, made on first request; its text is downloaded by [VmScriptFile.ensureDownloaded]. */
internal fun getVmFile(script: Script): VmScriptFile {
  script.getUserData(VM_SCRIPT_FILE_KEY)?.let { return it }
  return script.putUserDataIfAbsent(VM_SCRIPT_FILE_KEY, VmScriptFile(script))
}

internal val Script.vmFile: VmScriptFile
  @JvmName("scriptVmFile") get() = getVmFile(this)
