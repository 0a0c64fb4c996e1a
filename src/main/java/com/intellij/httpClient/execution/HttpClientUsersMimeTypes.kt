package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry.MimeTypeMark
import com.intellij.openapi.application.ApplicationManager

/**
 * What the user said a mime type is (JSON, XML, text or binary), for types the client does not
 * know itself.
 */
object HttpClientUsersMimeTypes {
  /**
   * The user's mark for a type; none for predefined types or when the registry is not running.
   */
  @JvmStatic
  fun usersMimeTypeMark(mimeType: String): MimeTypeMark? {
    if (HttpClientUserMimeTypeRegistry.isPredefinedMimeType(mimeType)) return null
    if (ApplicationManager.getApplication() == null) return null
    return HttpClientUserMimeTypeRegistry.instance.mimeTypeMark(mimeType)
  }

  /**
   * JSON, XML and text marks all mean a finite text body.
   */
  @JvmStatic
  fun isBoundedText(mark: MimeTypeMark?): Boolean = mark == MimeTypeMark.JSON || mark == MimeTypeMark.XML || mark == MimeTypeMark.TEXT

  @JvmStatic
  fun isJson(mark: MimeTypeMark?): Boolean = mark == MimeTypeMark.JSON

  @JvmStatic
  fun isXml(mark: MimeTypeMark?): Boolean = mark == MimeTypeMark.XML
}
