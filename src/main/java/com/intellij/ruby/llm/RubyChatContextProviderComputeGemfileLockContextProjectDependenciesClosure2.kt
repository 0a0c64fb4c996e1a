/*
 * Maps a parsed lock file to the gem specs it lists, for use where a function from lock to gems is
 * expected.
 */
package com.intellij.ruby.llm

import org.jetbrains.plugins.ruby.gem.bundler.GemfileLock

/**
 * The gems the lock file pins.
 */
internal object RubyChatContextProviderComputeGemfileLockContextProjectDependenciesClosure2 : (GemfileLock) -> Iterable<GemfileLock.GemSpec> {
  override fun invoke(gemfileLock: GemfileLock): Iterable<GemfileLock.GemSpec> = gemfileLock.gemSpecs
}
