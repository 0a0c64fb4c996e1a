package com.intellij.ruby.llm

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import org.jetbrains.plugins.ruby.gem.bundler.GemfileLock

/**
 * The module's Gemfile.lock (the first one in its content roots), null when it has none.
 */
internal object RubyChatContextProviderComputeGemfileLockContextProjectDependenciesClosure : (Module) -> GemfileLock? {
  override fun invoke(module: Module): GemfileLock? {
    val lockFile = ModuleRootManager.getInstance(module).contentRoots.firstNotNullOfOrNull { it.findChild("Gemfile.lock") } ?: return null
    return GemfileLock.parse(VfsUtilCore.loadText(lockFile))
  }
}
