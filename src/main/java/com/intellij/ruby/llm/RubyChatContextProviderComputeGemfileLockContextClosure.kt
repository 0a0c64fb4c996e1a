package com.intellij.ruby.llm

import org.jetbrains.plugins.ruby.gem.bundler.GemfileLock

/**
 * A gem as the dependencies line shows it: "name: version".
 */
internal object RubyChatContextProviderComputeGemfileLockContextClosure : (GemfileLock.GemSpec) -> CharSequence {
  override fun invoke(gemSpec: GemfileLock.GemSpec): CharSequence = "${gemSpec.name}: ${gemSpec.version}"
}
