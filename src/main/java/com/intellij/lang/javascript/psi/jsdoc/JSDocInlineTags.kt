/*
 * Describes the inline JSDoc tags known natively, link and tutorial, and resolves any inline tag
 * name to a definition. The companion builds lookup tables once from the enum entries, keyed by
 * lowercase tag name and extended by synonyms. A lookup applies noDash, maps a synonym to its
 * canonical name, then tries the enum table, then JSDocCustomTags, and finally creates a new
 * custom definition.
 */
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.JSStringUtil
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCustomTags
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.containers.CollectionFactory
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmStatic

enum class JSDocInlineTags(
  private val allowNamepath: Boolean = false,
  override val synonyms: List<String> = listOf(),
  private val doc: String? = null,
) : JSDocTagDefinition {
  LINK(allowNamepath = true, synonyms = listOf("linkcode", "linkplain"), doc = "Link to another item in the documentation."),
  TUTORIAL(doc = "Link to a tutorial.");

  private val tagName: String = JSStringUtil.toCamelCase(StringUtil.toLowerCase(name))

  override val canonicalName: String = StringUtil.toLowerCase(tagName)

  override fun isInline(): Boolean = true

  override fun getName(): String = tagName

  /**
   * Compares through definitionFor, so a synonym also matches: "linkplain" resolves to LINK and
   * returns true there.
   */
  override fun isSameName(name: CharSequence): Boolean = definitionFor(name) == this

  override fun getLabel(): String = tagName

  override fun showInQuickInfoDoc(): Boolean = false

  override fun hasType(): Boolean = false

  override fun hasNamepath(): Boolean = allowNamepath

  override fun hasDescription(): Boolean = true

  companion object {

    /**
     * Keys are lowercase tag names, which definitionFor's canonical name must equal to find an
     * entry.
     */
    private val inlineTags = values().associateBy { StringUtil.toLowerCase(it.tagName) }

    /**
     * Holds the key and synonyms of each entry with allowNamepath, so link, linkcode and
     * linkplain, matched case-insensitively.
     */
    private val namePathAllowed = inlineTags.mapToSet { it.allowNamepath }

    /**
     * Every enum key plus every synonym.
     */
    private val knownTags = inlineTags.mapToSet { true }

    private val synonymsMap: Map<CharSequence, String> =
      inlineTags
        .flatMap { entry -> entry.value.synonyms.map { it to entry.key } }
        .toMap(CollectionFactory.createCharSequenceMap(false))

    @JvmStatic
    @ApiStatus.Internal
    fun definitionFor(name: CharSequence): JSDocTagDefinition {
      val noDashName = name.noDash().toString()
      // A synonym hit yields the lowercase key directly; otherwise the name is lowercased, so
      // "LINK" still finds LINK.
      val canonicalName = synonymsMap[noDashName] ?: StringUtil.toLowerCase(noDashName)
      return inlineTags[canonicalName]
             ?: JSDocCustomTags.definitionForInlineTag(canonicalName)
             ?: JSDocCustomTagDefinition(name = name.toString(), isBlock = false)
    }

    @JvmStatic
    @ApiStatus.Internal
    fun isNamepathAllowed(tagName: CharSequence): Boolean =
      tagName.noDash() in namePathAllowed || JSDocCustomTags.isNamepathAllowedForInlineTag(tagName)

    @JvmStatic
    @ApiStatus.Internal
    fun isKnownTag(tagName: CharSequence): Boolean =
      tagName.noDash() in knownTags || JSDocCustomTags.isKnownInlineTag(tagName)

    /**
     * The lambda only selects which entries contribute; each selected entry adds its synonyms and
     * its key.
     */
    private fun Map<String, JSDocInlineTags>.mapToSet(filter: (JSDocInlineTags) -> Boolean): CharSequenceContainer =
      asSequence()
        .filter { (_, v) -> filter(v) }
        .flatMap { (k, v) -> (v.synonyms + k) }
        .toList()
        .toCaseInsensitiveCharSequenceContainer()

  }

}
