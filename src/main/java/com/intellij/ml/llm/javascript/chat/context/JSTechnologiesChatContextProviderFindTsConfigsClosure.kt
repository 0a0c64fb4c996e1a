package com.intellij.ml.llm.javascript.chat.context

import com.intellij.openapi.vfs.VirtualFile

/**
 * The tsconfig.json beside a package.json, or null when its folder has none.
 */
object JSTechnologiesChatContextProviderFindTsConfigsClosure : (VirtualFile) -> VirtualFile? {
  override fun invoke(it: VirtualFile): VirtualFile? = it.parent?.findChild("tsconfig.json")
}
