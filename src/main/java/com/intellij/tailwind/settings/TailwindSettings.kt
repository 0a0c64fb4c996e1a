/*
 * Keeps the Tailwind CSS language-server configuration as a JSON string in a project-level service
 * that the platform saves to tailwindcss.xml. The lspConfiguration property reads and writes the
 * current TailwindState, so a state swapped in by loadState is seen at once. The companion's
 * readers parse the text again on every call, with Gson for object access and Jackson for language
 * lookups, and both fall back to the default JSON on a syntax error.
 */
package com.intellij.tailwind.settings

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
@State(name = "TailwindSettings",
       storages = [
         Storage("tailwindcss.xml")
       ])
class TailwindSettings : PersistentStateComponent<TailwindState> {

  /**
   * Holds the default JSON until the platform calls loadState with saved values.
   */
  private var state: TailwindState = TailwindState()

  /**
   * Returns the field itself, so edits made through lspConfiguration are what gets saved.
   */
  override fun getState(): TailwindState = state

  override fun loadState(state: TailwindState) {
    this.state = state
  }

  var lspConfiguration: String
    get() = state.lspConfiguration
    set(value) {
      state.lspConfiguration = value;
    }

  companion object {

    @JvmField
    val DEFAULT_CONFIGURATION = """
    {
      "includeLanguages": {
        "ftl": "html",
        "jinja": "html",
        "jinja2": "html",
        "smarty": "html",
        "tmpl": "gohtml",
        "cshtml": "html",
        "vbhtml": "html",
        "razor": "html"
      },
      "files": {
        "exclude": [
          "**/.git/**",
          "**/node_modules/**",
          "**/.hg/**",
          "**/.svn/**"
        ]
      },
      "emmetCompletions": false,
      "classAttributes": ["class", "className", "ngClass"],
      "colorDecorators": false,
      "showPixelEquivalents": true,
      "rootFontSize": 16,
      "hovers": true,
      "suggestions": true,
      "codeActions": true,
      "validate": true,
      "lint": {
        "invalidScreen": "error",
        "invalidVariant": "error",
        "invalidTailwindDirective": "error",
        "invalidApply": "error",
        "invalidConfigPath": "error",
        "cssConflict": "warning",
        "recommendedVariantOrder": "warning"
      },
      "experimental": {
        "configFile": null,
        "classRegex": []
      }
    }
  """.trimIndent()

    @JvmStatic
    fun getInstance(project: Project): TailwindSettings = project.service()


    @JvmStatic
    fun getParsedLspConfigurationGson(project: Project): JsonObject {
      return try {
        // A parse that succeeds but gives a non-object, such as an array, also falls back to the
        // default.
        JsonParser.parseString(getInstance(project).lspConfiguration) as? JsonObject
        ?: JsonParser.parseString(DEFAULT_CONFIGURATION).asJsonObject
      }
      catch (e: JsonParseException) {
        logger<TailwindSettings>().warn("Manually specified Tailwind CSS configuration has invalid JSON syntax. " +
                                         "Falling back to the default configuration.\n" + e)
        JsonParser.parseString(DEFAULT_CONFIGURATION).asJsonObject
      }
    }

    /**
     * Created on first use and reused by every later parse.
     */
    private val objectMapper by lazy { ObjectMapper() }

    private fun getParsedLspConfiguration(project: Project): JsonNode {
      return try {
        // Unlike the Gson reader, a valid non-object root is returned as is; hasCustomLanguage
        // then finds no includeLanguages and answers false.
        objectMapper.readTree(getInstance(project).lspConfiguration)
      }
      catch (e: com.fasterxml.jackson.core.JsonParseException) {
        logger<TailwindSettings>().warn("Manually specified Tailwind CSS configuration has invalid JSON syntax. " +
                                        "Falling back to the default configuration.\n" + e)
        objectMapper.readTree(DEFAULT_CONFIGURATION)
      }
    }

    @JvmStatic
    fun getCustomLanguagesGson(project: Project): JsonObject? {
      // Null when includeLanguages is absent or not an object, for example the array ["ftl"].
      return getParsedLspConfigurationGson(project)["includeLanguages"] as? JsonObject
    }


    @JvmStatic fun hasCustomLanguage(project: Project, languageId: String) : Boolean {
      val languages = getParsedLspConfiguration(project).at("/includeLanguages")
      // findValue searches the object and its nested values for the field name, so with the
      // default configuration "ftl" gives true and "vue" gives false.
      return !languages.isMissingNode && languages.isObject && languages.findValue(languageId)!=null
    }
  }
}
