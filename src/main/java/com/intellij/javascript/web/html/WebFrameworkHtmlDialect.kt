/*
 * Defines an HTML-based template language that finds its owning web framework by asking each
 * registered framework whether it claims this dialect. Its display name is built from that
 * framework's name.
 */
package com.intellij.javascript.web.html

import com.intellij.javascript.web.WebFramework
import com.intellij.javascript.web.WebFrameworkDialect
import com.intellij.lang.Language
import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.diagnostic.Logger

/**
 * HTML-based [Language] used to define templates in a web framework.
 */
open class WebFrameworkHtmlDialect(
  baseLanguage: Language,
  id: String,
) : HTMLLanguage(baseLanguage, id), WebFrameworkDialect {

  /**
   * Bases the dialect on plain HTML.
   */
  constructor(id: String) : this(HTMLLanguage.INSTANCE, id)

  override fun getFramework(): WebFramework {
    // The first framework whose isOwnTemplateLanguage accepts this dialect wins, so if several
    // claim it, the order of getAll decides.
    val framework = WebFramework.getAll().find { it.isOwnTemplateLanguage(this) }
    if (framework == null) {
      // With no owner, an error is logged with a stack trace, but a framework is still returned so
      // callers never receive null.
      val framework = WebFramework.get("")
      Logger.getInstance(WebFrameworkHtmlDialect::class.java)
        .error("Language $id is not registered by any Web Framework", IllegalStateException())
      return framework
    }
    return framework
  }

  /**
   * Computed once on first read without locking, so the framework lookup is not repeated.
   */
  private val displayNameValue by lazy(LazyThreadSafetyMode.NONE) {
    JavaScriptBundle.message("web.template.file-type.description", framework.displayName)
  }

  override fun getDisplayName(): String = displayNameValue

}
