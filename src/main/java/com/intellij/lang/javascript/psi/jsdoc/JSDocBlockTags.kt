/*
 * Defines the built-in JSDoc block tags as enum entries, each carrying its parsing rules
 * (namepath, type, description, synonyms) and the visitor method its tags are dispatched to. The
 * companion turns those rules into lookup tables keyed by name: every tag name and synonym goes
 * into case-insensitive containers, one per rule, built by filtering the entries with the small
 * predicate objects. Public lookups strip dashes from the queried name first, so "default-value"
 * and "DefaultValue" reach the same entry. Several of them fall back to JSDocCustomTags for names
 * no entry knows, and definitionFor resolves any name to a definition.
 */
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.JSStringUtil
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCustomTags
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.containers.CollectionFactory
import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import java.util.Collections

internal const val JS_BLOCK_TAGS_VERSION: Int = 1

/**
 * Every constructor argument has a default, so an entry lists only what differs from a tag that
 * takes no namepath, type or description and is visited by VisitTag. The flags are read both by
 * the instance methods below and, through the predicate objects, by the companion's name
 * containers.
 */
internal enum class JSDocBlockTags(val allowOptionalParams: Boolean = false,
                                   val namepath: Namepath = Namepath.NOT_SUPPORTED,
                                   val allowTypeAfterNamepath: Boolean = false,
                                   val type: Type = Type.NOT_SUPPORTED,
                                   val commaSeparatedNamePaths: Boolean = false,
                                   val hasNamespaceAsSyntax: Boolean = false,
                                   val allowForced: Boolean = false,
                                   val noTypeNoBracesIfFollowedByContentOnTheSameLine: Boolean = false,
                                   override val synonyms: List<String> = listOf(),
                                   val description: Description = Description.NOT_SUPPORTED,
                                   val descriptionEnum: List<String> = listOf(),
                                   val allowTypeNoBraces: Boolean = false,
                                   private val visitor: (JSDocCommentVisitor, JSDocTag) -> Unit = VisitTag) : JSDocTagDefinition {
  ABSTRACT(synonyms = listOf("virtual")),
  /**
   * Description.ENUM entries need descriptionEnum; getEnumValues returns it as a case-insensitive
   * set under the tag name and each synonym.
   */
  ACCESS(description = Description.ENUM, descriptionEnum = listOf("private", "protected", "public", "package")),
  ALIAS(namepath = Namepath.REQUIRED),
  ASYNC,
  AUGMENTS(namepath = Namepath.OPTIONAL, type = Type.OPTIONAL, synonyms = listOf("extends"), allowTypeNoBraces = true),
  AUTHOR(description = Description.COMMENTATOR_NAME),
  BORROWS(namepath = Namepath.REQUIRED, hasNamespaceAsSyntax = true),
  /**
   * An entry with its own visitor reference gets that method through accept; the rest fall back to
   * VisitTag.
   */
  BROWSER(description = Description.OPTIONAL, visitor = JSDocCommentVisitor::visitBrowserTag),
  CALLBACK(namepath = Namepath.REQUIRED, visitor = JSDocCommentVisitor::visitCallbackTag),
  CLASS(namepath = Namepath.OPTIONAL, type = Type.OPTIONAL, synonyms = listOf("constructor"), description = Description.OPTIONAL,
        visitor = JSDocCommentVisitor::visitClassTag),
  CLASSDESC(description = Description.REQUIRED, visitor = JSDocCommentVisitor::visitClassDescTag),
  CONFIG(namepath = Namepath.OPTIONAL, type = Type.OPTIONAL, description = Description.OPTIONAL),
  CONSTANT(namepath = Namepath.OPTIONAL, type = Type.OPTIONAL, synonyms = listOf("const")),
  CONSTRUCTS(namepath = Namepath.OPTIONAL),
  COPYRIGHT(description = Description.REQUIRED, visitor = JSDocCommentVisitor::visitCopyTag),
  DEFAULT(description = Description.OPTIONAL, synonyms = listOf("defaultvalue")),
  /**
   * allowTypeAfterNamepath only counts when type is not NOT_SUPPORTED, which holds here and for
   * PARAM and TYPEDEF.
   */
  DEFINE(type = Type.REQUIRED, namepath = Namepath.OPTIONAL, allowTypeAfterNamepath = true, allowTypeNoBraces = true),
  DEPRECATED(description = Description.OPTIONAL),
  DESCRIPTION(description = Description.REQUIRED, synonyms = listOf("desc")),
  ENUM(type = Type.OPTIONAL, allowTypeNoBraces = true),
  EVENT(namepath = Namepath.REQUIRED),
  EXAMPLE(description = Description.UNTIL_END_OF_MULTILINE_COMMENT),
  EXPORT(type = Type.OPTIONAL),
  EXPORTS(namepath = Namepath.REQUIRED),
  EXTERNAL(namepath = Namepath.REQUIRED, synonyms = listOf("host")),
  FILE(description = Description.OPTIONAL, synonyms = listOf("fileoverview", "overview")),
  FINAL,
  FIRES(namepath = Namepath.REQUIRED, synonyms = listOf("emits")),
  FUNCTION(namepath = Namepath.OPTIONAL, synonyms = listOf("func", "method")),
  GENERATOR,
  GLOBAL,
  HIDECONSTRUCTOR,
  IGNORE,
  IMPLEMENTS(type = Type.REQUIRED, allowTypeNoBraces = true),
  INHERITDOC,
  INNER,
  INSTANCE,
  INTERFACE(namepath = Namepath.OPTIONAL),
  KIND(description = Description.ENUM,
       descriptionEnum = listOf("class", "constant", "event", "external", "file", "function", "member", "mixin", "module", "namespace",
                                "typedef")),
  LENDS(namepath = Namepath.REQUIRED),
  LICENSE(description = Description.UNTIL_END_OF_MULTILINE_COMMENT),
  LISTENS(namepath = Namepath.REQUIRED),
  MEMBER(namepath = Namepath.OPTIONAL, type = Type.OPTIONAL, synonyms = listOf("var")),
  MEMBEROF(namepath = Namepath.REQUIRED, allowForced = true),
  MIXES(namepath = Namepath.REQUIRED),
  MIXIN(namepath = Namepath.OPTIONAL),
  MODULE(namepath = Namepath.OPTIONAL, type = Type.OPTIONAL),
  NAME(namepath = Namepath.REQUIRED),
  NAMESPACE(namepath = Namepath.OPTIONAL, type = Type.OPTIONAL),
  NOSIDEEFFECTS,
  OPTIONAL(visitor = JSDocCommentVisitor::visitOptionalTag),
  OVERRIDE,
  PACKAGE(type = Type.OPTIONAL),
  PARAM(allowOptionalParams = true, namepath = Namepath.REQUIRED, allowTypeAfterNamepath = true, type = Type.OPTIONAL,
        synonyms = listOf("arg", "argument"), description = Description.OPTIONAL),
  PRIVATE(type = Type.OPTIONAL),
  PROPERTY(allowOptionalParams = true, namepath = Namepath.REQUIRED, type = Type.OPTIONAL, synonyms = listOf("prop"),
           description = Description.OPTIONAL),
  PROTECTED(type = Type.OPTIONAL),
  PUBLIC,
  READONLY,
  REMARKS(description = Description.REQUIRED, visitor = JSDocCommentVisitor::visitRemarksTag),
  REQUIRES(namepath = Namepath.REQUIRED),
  /**
   * noTypeNoBracesIfFollowedByContentOnTheSameLine is set only on RETURNS, THROWS and YIELDS.
   */
  RETURNS(type = Type.OPTIONAL, synonyms = listOf("return"), description = Description.OPTIONAL,
          noTypeNoBracesIfFollowedByContentOnTheSameLine = true),
  SATISFIES(type = Type.REQUIRED, allowTypeNoBraces = true),
  SEE(namepath = Namepath.OPTIONAL, description = Description.OPTIONAL),
  SINCE(description = Description.REQUIRED),
  STATIC,
  SUMMARY(description = Description.REQUIRED),
  SUPPRESS(description = Description.OPTIONAL),
  /**
   * Only TEMPLATE has commaSeparatedNamePaths, so that container holds one name and takes the
   * single-comparison path in toCaseInsensitiveCharSequenceContainer.
   */
  TEMPLATE(namepath = Namepath.REQUIRED, commaSeparatedNamePaths = true, type = Type.OPTIONAL, description = Description.OPTIONAL,
           visitor = JSDocCommentVisitor::visitTemplateTag),
  THIS(type = Type.OPTIONAL, namepath = Namepath.OPTIONAL, allowTypeNoBraces = true),
  THROWS(type = Type.OPTIONAL, synonyms = listOf("exception"), description = Description.OPTIONAL,
         noTypeNoBracesIfFollowedByContentOnTheSameLine = true, visitor = JSDocCommentVisitor::visitThrowsTag),
  TODO(description = Description.OPTIONAL, visitor = JSDocCommentVisitor::visitTodoTag),
  TUTORIAL(namepath = Namepath.REQUIRED, visitor = JSDocCommentVisitor::visitTutorialTag),
  TYPE(type = Type.REQUIRED, allowTypeNoBraces = true, visitor = JSDocCommentVisitor::visitTypeTag),
  TYPEDEF(namepath = Namepath.OPTIONAL, allowTypeAfterNamepath = true, type = Type.OPTIONAL, visitor = JSDocCommentVisitor::visitTypedefTag),
  TYPEPARAM(namepath = Namepath.REQUIRED, description = Description.OPTIONAL),
  VARIATION(description = Description.REQUIRED, visitor = JSDocCommentVisitor::visitVariationTag),
  VERSION(description = Description.REQUIRED, visitor = JSDocCommentVisitor::visitVersionTag),
  YIELDS(type = Type.OPTIONAL, synonyms = listOf("yield"), description = Description.OPTIONAL,
         noTypeNoBracesIfFollowedByContentOnTheSameLine = true, visitor = JSDocCommentVisitor::visitYieldsTag);

  /**
   * The tag as written after '@', e.g. "param" or "classdesc".
   */
  private val tagName: String = JSStringUtil.toCamelCase(StringUtil.toLowerCase(name))

  /**
   * canonicalName is the all-lower-case form that keys blockTags and that definitionFor builds
   * from its input before looking it up.
   */
  override val canonicalName: String = StringUtil.toLowerCase(tagName)

  override fun isInline(): Boolean = false

  override fun getName(): String = tagName

  /**
   * Goes through definitionFor, so synonyms, case variants and dashed spellings all match:
   * isSameName("Arg") is true for PARAM.
   */
  override fun isSameName(name: CharSequence): Boolean = definitionFor(name) == this

  override fun getLabel(): String = "@$tagName"

  /**
   * Same test as hasDescription, so ASYNC, which has no description, returns false here.
   */
  override fun showInQuickInfoDoc(): Boolean = description != Description.NOT_SUPPORTED

  /**
   * These three share the predicate objects that build typeAllowed, namepathAllowed and
   * descriptionAllowed, so changing a rule there changes both.
   */
  override fun hasType(): Boolean = TypeAllowed(this)

  override fun hasNamepath(): Boolean = NamePathAllowed(this)

  override fun hasDescription(): Boolean = DescriptionAllowed(this)

  /**
   * Hands the tag to the visitor method for tags of this kind.
   */
  fun accept(visitor: JSDocCommentVisitor, tag: JSDocTag) {
    // An unbound reference such as JSDocCommentVisitor::visitTypeTag takes the visitor as its
    // first argument, so this runs visitor.visitTypeTag(tag).
    this.visitor(visitor, tag)
  }

  /**
   * NOT_SUPPORTED is the default for namepath and type; only NamepathRequired treats OPTIONAL and
   * REQUIRED differently.
   */
  enum class Namepath {NOT_SUPPORTED, OPTIONAL, REQUIRED;}
  enum class Type {NOT_SUPPORTED, OPTIONAL, REQUIRED;}
  /**
   * Every value other than NOT_SUPPORTED counts as allowing a description; only ENUM also selects
   * entries for enumTagValues.
   */
  enum class Description {
    NOT_SUPPORTED,
    OPTIONAL,
    REQUIRED,
    COMMENTATOR_NAME,
    OPTIONAL_COMMENTATOR_NAME,
    UNTIL_END_OF_MULTILINE_COMMENT,
    COMMENTARY,
    ENUM;
  }

  companion object {
    /**
     * Must stay first: the properties below read blockTags while the companion initializes top to
     * bottom, and would find it unset if it came later.
     */
    private val blockTags: Map<String, JSDocBlockTags> = entries.associateBy { it.canonicalName }

    /**
     * Maps each synonym to its tag's canonical name, ignoring case, e.g. "DefaultValue" to
     * "default". If two tags shared a synonym, toMap would keep the later one.
     */
    private val synonymsMap: Map<CharSequence, String> =
      blockTags.flatMap { entry -> entry.value.synonyms.map { it to entry.key } }.toMap(CollectionFactory.createCharSequenceMap(false))

    /**
     * Each container holds the canonical names and synonyms of the tags that pass its predicate,
     * compared ignoring case; KnownTags passes all.
     */
    private val knownTags = blockTags.mapToContainer(KnownTags)
    private val typeAllowed = blockTags.mapToContainer(TypeAllowed)
    private val typeAllowedAfterNamepath = blockTags.mapToContainer(TypeAllowedAfterNamepath)
    private val namepathAllowed = blockTags.mapToContainer(NamePathAllowed)
    private val namepathRequired = blockTags.mapToContainer(NamepathRequired)
    private val descriptionAllowed = blockTags.mapToContainer(DescriptionAllowed)
    private val optionalParamsAllowed = blockTags.mapToContainer(OptionalParamsAllowed)
    private val forcedAllowed = blockTags.mapToContainer(ForcedAllowed)
    private val commaSeparatedNamePaths = blockTags.mapToContainer(HasCommaSeparatedNamePaths)
    private val namespaceAsSyntax = blockTags.mapToContainer(HasNamespaceAsSyntax)
    private val noTypeNoBracesIfFollowedByContent = blockTags.mapToContainer(NoTypeNoBracesIfFollowedByContentOnTheSameLine)
    private val allowNoBracesInType = blockTags.mapToContainer(JSDocBlockTagsCompanionAllowNoBracesInTypeClosure)

    /**
     * Tag name (synonyms included) to the values its description may take, for the tags with Description.ENUM.
     */
    private val enumTagValues: Map<CharSequence, Set<CharSequence>> =
      blockTags.entries.filter(IsEnumTag)
        .flatMap { entry -> SynonymsWithName(entry).map { name -> name to EnumTagNames(entry).second } }
        .toMap(CollectionFactory.createCharSequenceMap(false))

    /**
     * A synonym or any case variant of a known tag gives that tag; an unknown name gives a custom definition
     * (declared by a JSDocCustomTagsHandler, or else one that keeps the name as written).
     */
    @JvmStatic
    fun definitionFor(name: CharSequence): JSDocTagDefinition {
      // Dashes are stripped before any lookup, e.g. "default-value" becomes "defaultvalue", which
      // synonymsMap turns into "default".
      val noDashName = name.noDash().toString()
      // Names that are not synonyms are lower-cased to match the blockTags keys.
      val canonicalName = synonymsMap[noDashName] ?: StringUtil.toLowerCase(noDashName)
      // The first non-null of the three lookups wins, so a custom tag with a built-in tag's
      // canonical name never replaces it.
      return blockTags[canonicalName]
             ?: JSDocCustomTags.definitionForBlockTag(canonicalName)
             ?: JSDocCustomTagDefinition(name = name.toString(), isBlock = true)
    }

    /**
     * Built-in names are checked after dash stripping and ignoring case; JSDocCustomTags then gets
     * the name as given.
     */
    @JvmStatic
    fun isKnownTag(tagName: CharSequence): Boolean = tagName.noDash() in knownTags || JSDocCustomTags.isKnownBlockTag(tagName)

    @JvmStatic
    fun isTypeAllowed(tagName: CharSequence): Boolean =
      tagName.noDash() in typeAllowed || JSDocCustomTags.isTypeAllowedForBlockTag(tagName)

    /**
     * Like every lookup from here down except isNamepathAllowed and isDescriptionAllowed, this has
     * no JSDocCustomTags fallback, so names unknown to the entries give false.
     */
    @JvmStatic
    fun isTypeAllowedAfterNamepath(tagName: CharSequence): Boolean = tagName.noDash() in typeAllowedAfterNamepath

    @JvmStatic
    fun isNamepathAllowed(tagName: CharSequence): Boolean =
      tagName.noDash() in namepathAllowed || JSDocCustomTags.isNamepathAllowedForBlockTag(tagName)

    /**
     * E.g. "see" gives false: SEE takes a namepath, but only an optional one.
     */
    @JvmStatic
    fun isNamepathRequired(tagName: CharSequence): Boolean = tagName.noDash() in namepathRequired

    @JvmStatic
    fun isDescriptionAllowed(tagName: CharSequence): Boolean =
      tagName.noDash() in descriptionAllowed || JSDocCustomTags.isDescriptionAllowedForBlockTag(tagName)

    @JvmStatic
    fun isOptionalParamsAllowed(tagName: CharSequence): Boolean = tagName.noDash() in optionalParamsAllowed

    /**
     * True only for MEMBEROF, in any case and with dashes ignored.
     */
    @JvmStatic
    fun isForcedAllowed(tagName: CharSequence): Boolean = tagName.noDash() in forcedAllowed

    @JvmStatic
    fun hasCommaSeparatedNamePaths(tagName: CharSequence): Boolean = tagName.noDash() in commaSeparatedNamePaths

    @JvmStatic
    fun hasNamespaceAsSyntax(tagName: CharSequence): Boolean = tagName.noDash() in namespaceAsSyntax

    @JvmStatic
    fun noTypeNoBracesIfFollowedByContentOnTheSameLine(tagName: CharSequence): Boolean =
      tagName.noDash() in noTypeNoBracesIfFollowedByContent

    @JvmStatic
    fun allowNoBracesInType(tagName: CharSequence): Boolean = tagName.noDash() in allowNoBracesInType

    /**
     * The values a tag with an enumerated description accepts (e.g. "public" for @access); null for other tags.
     */
    @JvmStatic
    fun getEnumValues(tagName: CharSequence): Set<CharSequence>? = enumTagValues[tagName.noDash()]

    /**
     * Names and synonyms of the tags that pass the filter, as a case-insensitive container.
     */
    private fun Map<String, JSDocBlockTags>.mapToContainer(filter: (JSDocBlockTags) -> Boolean): CharSequenceContainer =
      entries.filter(MapToContainerFilter(filter)).flatMap(SynonymsWithName).toCaseInsensitiveCharSequenceContainer()
  }
}

/**
 * Returns the receiver itself when it has no dash, otherwise a new StringBuilder; callers needing
 * a String must convert, as definitionFor does.
 */
internal fun CharSequence.noDash(): CharSequence {
  var dash = indexOf('-')
  if (dash < 0) {
    return this
  }
  val result = StringBuilder()
  var pos = 0
  // Copies each run between dashes: "type-def" appends "type", moves pos to 5, finds no more
  // dashes, then appends "def" to give "typedef".
  while (dash >= 0) {
    result.append(this, pos, dash)
    pos = dash + 1
    dash = indexOf('-', pos)
  }
  result.append(this, pos, length)
  return result
}
/**
 * Wrapped unmodifiable so the sets handed out by getEnumValues can't alter the shared table.
 */
internal fun Collection<String>.toCaseInsensitiveCharSequenceSet(): Set<CharSequence> = CollectionFactory.createCharSequenceSet(false, this.size).let {
  it.addAll(this)
  Collections.unmodifiableSet(it)
}

/**
 * Picks a matcher by size: none matches nothing, one compares directly, two to four scan the list,
 * five or more use a hash set. E.g. optionalParamsAllowed gets arg, argument, param, prop and
 * property, five names, so it uses the set.
 */
internal fun Collection<String>.toCaseInsensitiveCharSequenceContainer(): CharSequenceContainer = if (this.isEmpty()) {
  CharSequenceContainer { _ -> false }
}
else if (this.size == 1) {
  this.first().let {
    // contentEquals with ignoreCase true keeps the small cases as case-insensitive as the set.
    CharSequenceContainer { seq -> seq.contentEquals(it, true) }
  }
}
else if (this.size < 5) {
  CharSequenceContainer { seq -> this.any { seq.contentEquals(it, true) } }
}
else {
  val set = CollectionFactory.createCharSequenceSet(false, this.size).let { set ->
    set.addAll(this)
    set
  }
  // lower-cased first letters give a cheap pre-check before the set lookup
  val firstLetters = IntOpenHashSet()
  // Lower-cases both here and for the query, so "Param" and "param" share the pre-check entry for
  // 'p'.
  set.forEach { firstLetters.add(it[0].lowercaseChar().code) }
  CharSequenceContainer {
    // The isNotEmpty check keeps an empty query from indexing position 0; it simply gives false.
    it.isNotEmpty() && firstLetters.contains(it[0].lowercaseChar().code) && set.contains(it)
  }
}
