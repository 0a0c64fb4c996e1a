package com.intellij.lang.typescript.tsconfig

/**
 * Own config first, then parents from last to first, with extended parents flattened recursively.
 */
private fun TypeScriptExtendedConfigImpl.iterateSimpleConfigsFlatByPriority(config: TypeScriptExtendedConfig): Sequence<TypeScriptConfig> = sequence {
  yield(config.ownConfig)
  config.parentConfigs.asReversed().forEach { parentConfig ->
    if (parentConfig is TypeScriptExtendedConfig) {
      yieldAll(iterateSimpleConfigsFlatByPriority(parentConfig))
    }
    else {
      yield(parentConfig)
    }
  }
}
