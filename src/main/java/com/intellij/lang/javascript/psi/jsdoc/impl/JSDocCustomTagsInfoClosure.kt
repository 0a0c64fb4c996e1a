/*
 * Extracts the handler from a custom-tags extension point bean, so it can be passed as a function
 * value.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.JSDocCustomTagsHandler

internal object JSDocCustomTagsInfoClosure : (JSDocCustomTagsHandlerEP) -> JSDocCustomTagsHandler {
  override fun invoke(it: JSDocCustomTagsHandlerEP): JSDocCustomTagsHandler = it.handler
}
