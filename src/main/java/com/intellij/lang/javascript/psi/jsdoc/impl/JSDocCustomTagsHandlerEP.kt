package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.JSDocCustomTagsHandler

/**
 * Bean of the JavaScript.jsDocCustomTagsHandler extension point: the handler class named by the implementation attribute.
 */
class JSDocCustomTagsHandlerEP {
  @JvmField
  var implementation: String? = null

  val handler: JSDocCustomTagsHandler by lazy {
    Class.forName(implementation!!, true, JSDocCustomTagsHandlerEP::class.java.classLoader)
      .getDeclaredConstructor().newInstance() as JSDocCustomTagsHandler
  }
}
