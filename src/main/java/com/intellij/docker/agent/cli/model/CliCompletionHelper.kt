/*
 * Suggests command-line options for completion, built from the validator's option handlers, with a
 * lexer splitting the typed text into tokens. The token ending at the caret is treated as the word
 * being completed. Tokens are walked up to the caret, and the arguments of each option are
 * skipped, to decide whether options may be offered at all. Each suggestion is labelled with its
 * other spelling and its model description. An option whose handler is not a list handler is
 * offered only while it is absent from the text.
 */
package com.intellij.docker.agent.cli.model

import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

class CliCompletionHelper(
  private val validator: NormalizedCommandLine.CliValidator,
  private val model: Map<String, DockerCliOption>,
) {
  /**
   * Returns the first lexed token that ends exactly at the end of the prefix.
   */
  fun normalizePrefix(currentTextPrefix: String): String {
    val lexer = ParametersListLexer(currentTextPrefix)
    while (lexer.nextToken()) {
      if (lexer.tokenEnd == currentTextPrefix.length) return lexer.currentToken
    }
    // no token ends exactly at the end of the prefix
    return ""
  }

  fun createElementDescription(option: Option, text: String): String {
    // Shows the other spelling: for an option with long name detach, the text "-d" gives
    // "(--detach)", and a long form gives the short one.
    val optionText = when {
      text.isShortOpt() && option.longOpt != null -> "(--${option.longOpt})"
      !text.isShortOpt() && option.opt != null -> "(-${option.opt})"
      else -> ""
    }
    // The description is looked up in the model by long option name and is prefixed with a space.
    val description = if (model[option.longOpt]?.description != null) " " + model[option.longOpt]!!.description else ""
    return optionText + description
  }

  fun <T> addCompletionVariants(
    text: String,
    offset: Int,
    prefix: String,
    toLookupElement: (Option, String) -> T,
    addElement: (T) -> Unit,
  ) {
    // Built lazily and without locking because it is local to this call; it collects the option of
    // each handler.
    val options: Options by lazy(LazyThreadSafetyMode.NONE) {
      Options().also { options -> validator.handlers.forEach { options.addOption(it.option) } }
    }

    // For blank text, every option is suggested.
    if (text.isBlank()) {
      addAllOptions(text, options.options, toLookupElement, addElement)
      return
    }

    val lexer = ParametersListLexer(text)
    var argCount = 0
    // Walks tokens up to the caret offset; argCount holds how many following tokens are arguments
    // of the last option and must not be completed as options.
    while (lexer.nextToken() && offset >= lexer.tokenStart) {
      // The caret is inside or at the end of this token, so options matching its dash style are
      // suggested, unless the token is an option argument.
      if (offset <= lexer.tokenEnd) {
        if (argCount == 0) {
          if (prefix.startsWith("--")) {
            options.options.filter { it.longOpt != null }.forEach { option ->
              addOption(text, option, "--" + option.longOpt, toLookupElement, addElement)
            }
          } else if (prefix.startsWith("-")) {
            options.options.filter { it.opt != null }.forEach { option ->
              addOption(text, option, "-" + option.opt, toLookupElement, addElement)
            }
          }
        }
        return
      }

      // This token is used up as an option argument.
      if (argCount > 0) {
        --argCount
        continue
      }

      val token = lexer.currentToken
      if (token.startsWith("-")) {
        // Commons CLI strips leading hyphens here, so both the short and the long form find the
        // option; options with an optional argument reserve no tokens.
        val option = options.getOption(token)
        if (option != null && !option.hasOptionalArg()) {
          val n = option.args
          // -2: unlimited number of values, -1: uninitialized
          when (n) {
            -2 -> {
              // Unlimited values: every later token counts as an argument, so no options are
              // offered after this one.
              argCount = Int.MAX_VALUE
              continue
            }
            -1 -> continue
            else -> argCount = n
          }
        }
      }
    }

    // The caret is past the last token, but the last option still expects an argument; for
    // example, an option taking one value followed by a space offers nothing.
    if (argCount > 0) return

    addAllOptions(text, options.options, toLookupElement, addElement)
  }

  private fun <T> addAllOptions(fieldText: String, options: Collection<Option>, toLookupElement: (Option, String) -> T, addElement: (T) -> Unit) {
    // The short form is preferred, the long form is used only when there is no short name, and
    // options with neither are dropped.
    options.mapNotNull {
      when {
        it.opt != null -> "-${it.opt}"
        it.opt == null && it.longOpt != null -> "--${it.longOpt}"
        else -> null
      }?.let { text -> Pair(it, text) }
    }.forEach { (option, text) -> addOption(fieldText, option, text, toLookupElement, addElement) }
  }

  private fun <T> addOption(
    fieldText: String,
    option: Option,
    elementText: String,
    toLookupElement: (Option, String) -> T,
    addElement: (T) -> Unit,
  ) {
    when {
      // Non-list options already present in the field text are not suggested again, while list
      // options may repeat.
      isSingleton(option) -> if (!option.inText(fieldText)) addElement(toLookupElement(option, elementText))
      else -> addElement(toLookupElement(option, elementText))
    }
  }

  /**
   * True when the option belongs to a handler that is not a list handler.
   */
  private fun isSingleton(option: Option): Boolean =
    validator.handlers
      .asSequence()
      .filterNot { it is CliParserBase.ListHandler<*> }
      .map { it.option }
      .any { it == option }

  companion object {
    /**
     * A single dash but not a double dash, so "-d" is true and "--detach" is false.
     */
    fun String.isShortOpt() = this.startsWith("-") && !this.startsWith("--")
  }
}
