package com.intellij.lang.javascript.buildTools.bundler

// matches contexts whose file is gone or whose bundler is no longer registered
internal class WebBundlerConfigCacheUpdateClosure1x1(private val cache: WebBundlerConfigCache) : (WebBundlerConfigEvaluationContext) -> Boolean {
  override fun invoke(it: WebBundlerConfigEvaluationContext): Boolean {
    return !it.file.isValid || cache.bundlerDefinitionsProvider.findDefinitionById(it.bundlerId) == null
  }
}
