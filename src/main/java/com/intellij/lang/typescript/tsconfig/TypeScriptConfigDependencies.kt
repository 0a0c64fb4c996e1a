/*
 * Exposes TypeScriptConfig.dependencies as a function value, with one shared private instance.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.vfs.VirtualFile

private object TypeScriptConfigDependencies : (TypeScriptConfig) -> Collection<VirtualFile> {
  override fun invoke(config: TypeScriptConfig) = config.dependencies
}
