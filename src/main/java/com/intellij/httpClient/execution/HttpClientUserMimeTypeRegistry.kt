/*
 * Stores the user's choice of how to treat a given MIME type's body (JSON, XML, text or binary) as
 * persistent tool settings in http-client.xml, with roaming disabled. Every read, write and
 * removal lowercases the MIME type first, so lookups ignore case. The companion's predefined check
 * is separate and uses the MimeTypes list instead of the user marks.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.HttpClientExecutorBundle.message
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.annotations.XCollection

import org.jetbrains.annotations.Nls

@State(
  name = "HttpClientUserMimeTypeRegistry",
  storages = [Storage(
    value = "http-client.xml",
    roamingType = RoamingType.DISABLED
  )],
  category = SettingsCategory.TOOLS
)
class HttpClientUserMimeTypeRegistry : SimplePersistentStateComponent<HttpClientUserMimeTypeRegistry.MimeTypeMarks>(HttpClientUserMimeTypeRegistry.MimeTypeMarks()) {
  fun mimeTypeMark(mimeType: String): MimeTypeMark? {
    // Lowercasing the key means "Application/JSON" finds a mark stored by
    // markAs("application/json", …).
    return state.userMarks[mimeType.lowercase()]
  }

  fun markAs(mimeType: String, mark: MimeTypeMark) {
    state.userMarks[mimeType.lowercase()] = mark
  }

  /**
   * Removes the entry only if it still holds this exact mark, so a different mark the user set
   * stays in place.
   */
  fun unmarkIf(mimeType: String, mark: MimeTypeMark) {
    if (state.userMarks[mimeType.lowercase()] == mark) {
      state.userMarks.remove(mimeType.lowercase())
    }
  }

  /**
   * presentableName is transient, so only the constant's name is written to the settings file.
   * TEXT and BINARY take their display names from the message bundle.
   */
  enum class MimeTypeMark(@field:Nls @field:Transient val presentableName: String) {
    JSON("JSON"),
    XML("XML"),
    TEXT(message("http.request.mime.type.registry.text.name")),
    BINARY(message("http.request.mime.type.registry.binary.name"));
  }

  class MimeTypeMarks : BaseState() {
    @get:XCollection(
      propertyElementName = "userMarks",
      style = XCollection.Style.v2
    )
    /**
     * The registry methods change this map in place, and it is serialized under the userMarks
     * element.
     */
    val userMarks: MutableMap<String, MimeTypeMark> by map()
  }

  companion object {
    @JvmStatic
    fun isPredefinedMimeType(mimeType: String?): Boolean {
      // The type is lowercased before the lookup, and a null argument is looked up as null.
      return MimeTypes.PREDEFINED_MIME_VARIANTS.contains(mimeType?.lowercase())
    }

    @JvmStatic
    val instance: HttpClientUserMimeTypeRegistry
      get() = service<HttpClientUserMimeTypeRegistry>()
  }
}
