/*
 * Platform service holding an injected CoroutineScope; the static get() looks up the service and
 * returns that scope.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope

@Service
class JSImportsCoroutineScope(
  val cs: CoroutineScope,
) {
  companion object {
    @JvmStatic
    fun get() =
      service<JSImportsCoroutineScope>().cs
  }
}
