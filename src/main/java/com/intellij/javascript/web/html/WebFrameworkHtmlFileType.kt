/*
 * Binds a file type to a template dialect. Name and default extension come from the constructor;
 * description and icon come from the framework the dialect resolves.
 */
package com.intellij.javascript.web.html

import com.intellij.javascript.web.WebFramework
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.fileTypes.LanguageFileType

import javax.swing.Icon

open class WebFrameworkHtmlFileType(
  language: WebFrameworkHtmlDialect,
  private val name: String,
  private val defaultExtension: String,
) : LanguageFileType(language) {

  val dialect: WebFrameworkHtmlDialect = language

  /**
   * Re-resolves through the dialect on every read.
   */
  protected val framework: WebFramework
    get() = (language as WebFrameworkHtmlDialect).framework

  /**
   * Cached after first use, unlike the icon, which is fetched anew each call.
   */
  private val descriptionValue by lazy(LazyThreadSafetyMode.NONE) {
    JavaScriptBundle.message("web.template.file-type.description", framework.displayName)
  }

  override fun getName(): String = name

  override fun getDescription(): String = descriptionValue

  override fun getDefaultExtension(): String = defaultExtension

  override fun getIcon(): Icon? = framework.icon

}
