package com.intellij.javascript.web

import com.intellij.javascript.web.html.WebFrameworkHtmlFileType
import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webSymbols.context.WebSymbolsContext
import javax.swing.Icon

/**
 * A web framework (registered under com.intellij.javascript.web.framework), found for a file by the
 * web-symbols context of kind "framework", which names the framework by its id.
 */
abstract class WebFramework {

  abstract val id: String

  abstract val displayName: String

  open val icon: Icon?
    get() = null

  /**
   * Whether the language is one of the framework's own template languages.
   */
  open fun isOwnTemplateLanguage(language: Language): Boolean = false

  /**
   * The framework's file type for a source file of the kind, or null when the file stays as it is.
   */
  open fun getFileType(kind: SourceFileKind, file: VirtualFile, project: Project): WebFrameworkHtmlFileType? = null

  enum class SourceFileKind {
    HTML,
    SVG,
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<WebFramework> = ExtensionPointName("com.intellij.javascript.web.framework")

    @JvmStatic
    fun getAll(): List<WebFramework> = EP_NAME.extensionList

    /**
     * The framework registered under the id; a plain one without template languages or file types when none is.
     */
    @JvmStatic
    fun get(id: String): WebFramework =
      getAll().find { it.id == id } ?: UnregisteredWebFramework(id)

    /**
     * The framework that the file's context names, or null when the context names none (or one that is not registered).
     */
    @JvmStatic
    fun forContext(file: VirtualFile, project: Project): WebFramework? =
      WebSymbolsContext.get(WebSymbolsContext.KIND_FRAMEWORK, file, project)
        ?.let { id -> getAll().find { it.id == id } }
  }

  private class UnregisteredWebFramework(override val id: String) : WebFramework() {
    override val displayName: String
      get() = id
  }
}
