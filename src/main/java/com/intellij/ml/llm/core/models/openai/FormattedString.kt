/*
 * Holds a template whose placeholders, such as {0} or any key string, stand for values kept in a
 * list of InjectedItems maps, and renders it by plain text replacement. The injectItems calls and
 * insert add maps to that list and return the same instance for chaining, while plus and trim
 * build new instances. toString substitutes each value through its own converter; toStringMarkdown
 * first rewrites triple-backtick fences, then renders values through Markdown. splitIntoPieces
 * cuts the content into strings and Entry objects and create rebuilds an instance from such a
 * list, which lets trim shorten text without losing placeholders.
 */
package com.intellij.ml.llm.core.models.openai

import com.intellij.ml.llm.core.promptlog.CodeSnippet
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.intentions.conversion.language.PasteConvertLanguageRegistry

/**
 * Designed to handle strings of the form:
 * "A string with variable {0} and {1}"
 * It allows to inject different strings variables to the original string.
 */
class FormattedString (
  internal var content: String,
  internal val items: MutableList<InjectedItems<*>> = mutableListOf(),
) {

  constructor(content: String) : this(content, mutableListOf())

  companion object {
    // Gives the numbered placeholder used for positional values, e.g. 3 gives "{3}".
    val indexPlaceholder: (Int) -> String = { index: Int -> "{$index}" }

    // Surrounds all the triple backticks with newlines, for consistent rendering.
    // But don't add newlines after triple backticks of registered languages.
    private fun formatTripleBackticks(s: String): String {
      val displayNames = PasteConvertLanguageRegistry.registeredLanguages.map { it.displayName }
      val predictionNames = PasteConvertLanguageRegistry.registeredLanguages.map { it.predictionName }
      val languages = displayNames + predictionNames
      var res = s
      // Tagged fences are handled first; the escaped form puts backslashes between the backticks,
      // so the general replace below no longer matches them and the language name stays on the
      // fence line.
      languages.forEach { res = res.replace("```" + it, "\n\n\\`\\`\\`$it\n\n") }
      return res.replace("```", "\n\n\\`\\`\\`\n\n")
    }

    internal fun create(pieces: List<Any>): FormattedString {
      // Entries contribute their placeholder and other pieces their toString, so a list from
      // splitIntoPieces rebuilds the same content, with each Entry wrapped in its own
      // InjectedItems.
      val content1 = pieces.joinToString("") { if (it is Entry<*>) it.placeholder else it.toString() }
      val injectedItems = pieces.filterIsInstance<Entry<*>>().map { InjectedItems.create(it) }
      return FormattedString(content1, injectedItems.toMutableList())
    }
  }

  internal fun toStringMarkdown(): String {
    // Values go through Markdown.getMarkdown as raw items, so each value's own converter is not
    // used here.
    return doInjectItems(formatTripleBackticks(content), items, Markdown::getMarkdown)
  }

  override fun toString(): String {
    return when {
      items.isEmpty() -> content
      else -> doInjectItems(content, items)
    }
  }

  internal fun splitIntoPieces(): List<Any> {
    if (items.isEmpty()) return listOf(content)
    // All maps are merged into one lookup; on a duplicate placeholder the later map wins.
    val placeholderToEntry = items.map { it.placeholderToEntryMap }.reduce { acc, map -> acc + map }
    val placeholders = placeholderToEntry.keys
    val result = mutableListOf<Any>()
    var currentIndex = 0
    while (currentIndex < content.length) {
      // Earliest start of any placeholder at or after currentIndex, e.g. in "a {0} b" from 0 this
      // is 2.
      val nextPlaceholderIndex = placeholders.map { content.indexOf(it, currentIndex) }.filter { it != -1 }.minOrNull()
      if (nextPlaceholderIndex != null) {
        if (nextPlaceholderIndex > currentIndex) {
          result.add(content.substring(currentIndex, nextPlaceholderIndex))
        }

        // If several placeholders start at that index, the first in the set's order is taken.
        val placeholder = placeholders.firstOrNull { content.indexOf(it, currentIndex) == nextPlaceholderIndex }
        if (placeholder != null) {
          result.add(placeholderToEntry[placeholder]!!)
        }

        currentIndex = nextPlaceholderIndex + (placeholder?.length ?: 0)
      }
      else {
        result.add(content.substring(currentIndex))
        currentIndex = content.length
      }
    }

    return result
  }

  /**
   * Keeps pieces while their token total, counted per line plus one per line, stays within limit;
   * at the first line that would pass it, that piece keeps only its earlier lines. For example,
   * with limit 10 and lines costing 4, 4 and 4, the sum reaches 8 and the third line (12) cuts.
   * Returns this itself when all fits, otherwise a new instance from create.
   */
  fun trim(tokenizer: Tokenizer, limit: Int): FormattedString {
    var sum = 0
    val pieces = splitIntoPieces()
    val piecesTrimmed = mutableListOf<Any>()
    for (piece in pieces) {
      when (piece) {
        is String -> {
          val lines = piece.lines()
          for ((i, line) in lines.withIndex()) {
            val tokens = tokenizer.count(line) + 1
            if (sum + tokens > limit) {
              if (i > 0) {
                piecesTrimmed.add(lines.subList(0, i).joinToString("\n"))
              }
              return create(piecesTrimmed)
            }
            sum += tokens
          }
        }
        is Entry<*> -> when (val item = piece.item) {
          is CodeSnippet -> {
            val lines = item.code.lines()
            for ((i, line) in lines.withIndex()) {
              val tokens = tokenizer.count(line) + 1
              if (sum + tokens > limit) {
                if (i > 0) {
                  // The snippet's own trim gets i, the number of its lines that fit.
                  piecesTrimmed.add(item.trim(i))
                }
                return create(piecesTrimmed)
              }
              sum += tokens
            }
          }
          else -> {
            // Any other entry is counted as a whole and dropped entirely if it does not fit.
            val tokens = tokenizer.count(piece.toString()) + 1
            if (sum + tokens > limit) {
              return create(piecesTrimmed)
            }
            sum += tokens
          }
        }
      }
      piecesTrimmed.add(piece)
    }
    return this
  }

  /**
   * Numbering continues after the values already held across all maps, so with two stored, two new
   * values get {2} and {3}.
   */
  fun <T : Any> injectItems(items: List<T>, toString: (T) -> String = Any::toString): FormattedString {
    val itemsCount = this.items.sumOf { it.items.size }
    this.items.add(createInjectedItems(itemsCount, items, toString))
    return this
  }

  /**
   * Indices passed to placeholder start at 0 on every call, with no offset for values already
   * held.
   */
  fun <T : Any> injectItems(placeholder: (Int) -> String, items: List<T>, toString: (T) -> String = { it.toString() }): FormattedString {
    val itemsMap = items.mapIndexed { index, item ->
      placeholder(index) to item
    }.toMap()
    this.items.add(InjectedItems(itemsMap, toString))
    return this
  }

  fun <T : Any> injectItems(items: Map<String, T>, toString: (T) -> String = { it.toString() }): FormattedString {
    this.items.add(InjectedItems(items, toString))
    return this
  }

  fun <T : Any> injectItem(item: T, toString: (T) -> String = Any::toString): FormattedString {
    return injectItems(listOf(item), toString)
  }

  fun <T : Any> injectItem(placeholder: String, item: T, toString: (T) -> String = Any::toString): FormattedString {
    return injectItems(mapOf(placeholder to item), toString)
  }

  /**
   * Injects strings from another [FormattedString] properly substituting its placeholders.
   */
  fun insert(placeholder: String, another: FormattedString): FormattedString {
    // Each occurrence becomes the other's raw template, placeholders included, and its maps are
    // adopted so those placeholders resolve when this instance renders.
    content = content.replace(placeholder, another.content)
    items.addAll(another.items)
    return this
  }

  operator fun plus(other: FormattedString): FormattedString {
    val items = ArrayList<InjectedItems<*>>()
    items.addAll(this.items)
    items.addAll(other.items)
    return FormattedString(this.content + other.content, items)
  }

  operator fun plus(other: String): FormattedString {
    // The list is copied, so later injections into the result leave this instance unchanged.
    return FormattedString(this.content + other, this.items.toMutableList())
  }

  private fun doInjectItems(content: String, items: List<InjectedItems<*>>): String {
    var result = content
    // Replacements run one after another over the growing result, so text injected earlier is
    // scanned again by later placeholders.
    items.forEach { injectedItems ->
      injectedItems.items.keys.forEach { placeholder ->
        injectedItems.getItem(placeholder)?.let {
          result = result.replace(placeholder, it)
        }
      }
    }
    return result
  }

  private fun doInjectItems(content: String, items: List<InjectedItems<*>>, f: (Any) -> String): String {
    var result = content
    items.forEach { injectedItems ->
      injectedItems.items.forEach { entry ->
        result = result.replace(entry.key, f(entry.value))
      }
    }
    return result
  }

  fun hasInjections(): Boolean {
    return items.isNotEmpty()
  }
}

/**
 * Placeholder indices start at offset, e.g. offset 2 with two items yields "{2}" and "{3}".
 */
private fun <T : Any> createInjectedItems(
  offset: Int,
  items: List<T>,
  toString: (T) -> String = Any::toString
): InjectedItems<T> {
  val mapItems = items.mapIndexed { i, item ->
    FormattedString.indexPlaceholder(i + offset) to item
  }.toMap()

  return InjectedItems(mapItems, toString)
}

/**
 * Numbering starts at {0}.
 */
fun <T : Any> String.injectItems(items: List<T>, toString: (T) -> String = Any::toString): FormattedString =
  FormattedString(this, mutableListOf(createInjectedItems(0, items, toString)))

fun <T : Any> String.injectItems(items: Map<String, T>, toString: (T) -> String = Any::toString): FormattedString =
  FormattedString(this, mutableListOf(InjectedItems(items, toString)))

fun <T : Any> String.injectItem(placeholder: String, item: T, toString: (T) -> String = Any::toString): FormattedString =
  injectItems(mapOf(placeholder to item), toString)

fun <T : Any> String.injectItem(item: T, toString: (T) -> String = Any::toString): FormattedString =
  injectItems(listOf(item), toString)

fun <T : Any> String.injectItems(placeholder: (Int) -> String,
                                 items: List<T>,
                                 toString: (T) -> String = Any::toString): FormattedString {
  val itemsMap = items.withIndex().associate { placeholder(it.index) to it.value }
  return injectItems(itemsMap, toString)
}
