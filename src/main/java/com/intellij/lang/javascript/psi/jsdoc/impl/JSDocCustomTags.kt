/*
 * Keeps a lazily built index of the JSDoc tag definitions that registered handler extensions
 * supply, and answers lookups against it. Every public query goes through getInfo, which builds a
 * TagsInfo from the extension list and reuses it until the extension point changes. TagsInfo
 * splits the definitions into block and inline tags, maps synonyms to canonical names and
 * precomputes name sets for each capability check.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.JSDisposable
import com.intellij.lang.javascript.psi.jsdoc.CharSequenceContainer
import com.intellij.lang.javascript.psi.jsdoc.JSDocCustomTagsHandler
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition
import com.intellij.lang.javascript.psi.jsdoc.noDash
import com.intellij.lang.javascript.psi.jsdoc.toCaseInsensitiveCharSequenceContainer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.util.containers.CollectionFactory
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object JSDocCustomTags {
  @JvmField
  val EP_NAME: ExtensionPointName<JSDocCustomTagsHandlerEP> = ExtensionPointName("JavaScript.jsDocCustomTagsHandler")

  /**
   * Volatile so that a rebuilt or cleared index is seen by other threads. Null means the index is
   * rebuilt on the next query.
   */
  @Volatile
  private var infoCache: TagsInfo? = null

  init {
    // Adding or removing an extension drops the cache, so the next query rebuilds it from the
    // current list.
    EP_NAME.addChangeListener({ infoCache = null }, JSDisposable.getInstance())
  }

  /**
   * Concurrent callers on an empty cache may each build a TagsInfo, and the last write is kept.
   * When two entries have the same definition key, toMap keeps the later handler.
   */
  private fun getInfo(): TagsInfo {
    return infoCache ?: TagsInfo(EP_NAME.extensionList.asSequence().map(JSDocCustomTagsInfoClosure)
                                   .flatMap(JSDocCustomTagsInfoClosure2).toMap()).also { infoCache = it }
  }

  fun getHandler(definition: JSDocTagDefinition): JSDocCustomTagsHandler? =
    getInfo().tags2Handlers[definition]

  /*
    Block tags
   */

  fun isKnownBlockTag(tagName: CharSequence): Boolean =
    getInfo().blockKnownTags.contains(tagName.noDash())

  /**
   * A synonym is resolved first. If a definition named "returns" lists "return", then "return"
   * maps to "returns" and that definition is returned. A name that is not a synonym is looked up
   * as is, without noDash.
   */
  fun definitionForBlockTag(canonicalName: String): JSDocTagDefinition? =
    getInfo().blockTags[getInfo().blockSynonymsMap[canonicalName] ?: canonicalName]

  fun isTypeAllowedForBlockTag(tagName: CharSequence): Boolean =
    getInfo().blockTypeAllowed.contains(tagName.noDash())

  fun isNamepathAllowedForBlockTag(tagName: CharSequence): Boolean =
    getInfo().blockNamepathAllowed.contains(tagName.noDash())

  fun isDescriptionAllowedForBlockTag(tagName: CharSequence): Boolean =
    getInfo().blockDescriptionAllowed.contains(tagName.noDash())

  /*
    Inline tags
   */

  fun isKnownInlineTag(tagName: CharSequence): Boolean =
    getInfo().inlineKnownTags.contains(tagName.noDash())

  fun definitionForInlineTag(canonicalName: String): JSDocTagDefinition? =
    getInfo().inlineTags[getInfo().inlineSynonymsMap[canonicalName] ?: canonicalName]

  fun isNamepathAllowedForInlineTag(tagName: CharSequence): Boolean =
    getInfo().inlineNamepathAllowed.contains(tagName.noDash())

  private class TagsInfo(val tags2Handlers: Map<JSDocTagDefinition, JSDocCustomTagsHandler>) {
    // When two definitions share a canonical name, associateBy keeps the last one.
    val blockTags: Map<String, JSDocTagDefinition> = tags2Handlers.keys.filter { !it.isInline() }.associateBy { it.canonicalName }
    val inlineTags: Map<String, JSDocTagDefinition> = tags2Handlers.keys.filter { it.isInline() }.associateBy { it.canonicalName }

    val blockKnownTags: CharSequenceContainer = blockTags.mapToSet { true }
    // Each synonym points to its definition's canonical name. A synonym listed by two definitions
    // keeps the later one.
    val blockSynonymsMap: Map<CharSequence, String> = blockTags.flatMap { entry ->
      entry.value.synonyms.map { name -> name to entry.key }
    }.toMap(CollectionFactory.createCharSequenceMap(false))
    val blockTypeAllowed: CharSequenceContainer = blockTags.mapToSet { it.hasType() }
    val blockNamepathAllowed: CharSequenceContainer = blockTags.mapToSet { it.hasNamepath() }

    val blockDescriptionAllowed: CharSequenceContainer = blockTags.mapToSet { it.hasDescription() }

    val inlineKnownTags: CharSequenceContainer = inlineTags.mapToSet { true }
    val inlineSynonymsMap: Map<CharSequence, String> = inlineTags.flatMap { entry ->
      entry.value.synonyms.map { name -> name to entry.key }
    }.toMap(CollectionFactory.createCharSequenceMap(false))
    val inlineNamepathAllowed: CharSequenceContainer = inlineTags.mapToSet { it.hasNamepath() }
  }

  /**
   * Builds a name container from only the definitions that pass the filter. The is* checks query
   * these containers with the tag name after noDash.
   */
  private fun Map<String, JSDocTagDefinition>.mapToSet(filter: (JSDocTagDefinition) -> Boolean): CharSequenceContainer =
    asSequence().filter(JSDocCustomTagsMapToSetClosure(filter))
      .flatMap(JSDocCustomTagsMapToSetClosure2).toList().toCaseInsensitiveCharSequenceContainer()
}
