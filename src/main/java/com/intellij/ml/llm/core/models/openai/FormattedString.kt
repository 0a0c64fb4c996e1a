package com.intellij.ml.llm.core.models.openai

/**
 * Designed to handle strings of the form:
 * "A string with variable <var1> and <var2>"
 * It allows to inject different strings variables to the original string.
 */
class FormattedString(private val originalString: String,
                      private val injectedItemsList: MutableList<InjectedItems<*>>) {

  /**
   * Replacement runs in insertion order, so text injected earlier that contains a later
   * placeholder gets replaced again; entries whose item is absent leave their placeholder
   * untouched.
   */
  val effectiveString
    get() = injectedItemsList.fold(originalString) { stringInProgress, injectedItems ->
      injectedItems.items.keys.fold(stringInProgress) { currentString, placeholder ->
        injectedItems.getItem(placeholder)?.let { currentString.replace(placeholder, it) } ?: currentString
      }
    }

  /**
   * On duplicate placeholders across injected groups, toMap keeps the entry from the later group.
   */
  val placeholderToEntryMap: Map<String, Entry<*>>
    get() = injectedItemsList.flatMap { injectedItems ->
      injectedItems.placeholderToEntryMap.toList()
    }.toMap()

  /**
   * Unlike effectiveString, the per-group toString is ignored here; each item is rendered through
   * Markdown.getMarkdown instead.
   */
  fun toStringMarkdown(): String {
    val toMarkdown: (Any) -> String = Markdown::getMarkdown
    return injectedItemsList.fold(originalString) { stringInProgress, injectedItems ->
      injectedItems.items.entries.fold(stringInProgress) { currentString, (placeholder, item) ->
        currentString.replace(placeholder, toMarkdown(item))
      }
    }
  }

  // Numbering continues after the items already injected
  fun <T : Any> injectItems(items: List<T>, toString: (T) -> String = Any::toString) =
    withContent(createInjectedItems(placeholderToEntryMap.size, items, toString))

  fun <T : Any> injectItems(items: Map<String, T>, toString: (T) -> String = Any::toString) =
    withContent(InjectedItems(items, toString))

  /**
   * Appends to the shared mutable list, so the receiver and the returned instance both see the new
   * content.
   */
  fun withContent(content: InjectedItems<*>) = FormattedString(originalString, injectedItemsList.apply { add(content) })

  companion object {
    // Mutable and global: changing it affects every later list injection. With the default, index
    // 0 becomes "<var1>".
    var indexPlaceholder: (Int) -> String = { "<var${it + 1}>" }
  }
}

/**
 * Placeholder indices start at offset, e.g. offset 2 with two items yields "<var3>" and "<var4>".
 */
private fun <T : Any> createInjectedItems(
  offset: Int,
  items: List<T>,
  toString: (T) -> String = Any::toString
): InjectedItems<T> {
  // Equal placeholders produced by a custom indexPlaceholder collapse, keeping the last item.
  val mapItems = items.mapIndexed { i, item ->
    FormattedString.indexPlaceholder(i + offset) to item
  }.toMap()

  return InjectedItems(mapItems, toString)
}

fun <T : Any> String.injectItems(items: List<T>, toString: (T) -> String = Any::toString): FormattedString =
  FormattedString(this, mutableListOf(createInjectedItems(0, items, toString)))

fun <T : Any> String.injectItems(items: Map<String, T>, toString: (T) -> String = Any::toString): FormattedString =
  FormattedString(this, mutableListOf(InjectedItems(items, toString)))

fun <T : Any> String.injectItem(placeholder: String, item: T, toString: (T) -> String = Any::toString): FormattedString =
  injectItems(mapOf(placeholder to item), toString)

fun <T : Any> String.injectItem(item: T, toString: (T) -> String = Any::toString): FormattedString =
  injectItems(listOf(item), toString)

/**
 * Indices passed to placeholder start at 0 and ignore indexPlaceholder.
 */
fun <T : Any> String.injectItems(placeholder: (Int) -> String,
                                 items: List<T>,
                                 toString: (T) -> String = Any::toString): FormattedString {
  val itemsMap = items.withIndex().associate { placeholder(it.index) to it.value }
  return injectItems(itemsMap, toString)
}
