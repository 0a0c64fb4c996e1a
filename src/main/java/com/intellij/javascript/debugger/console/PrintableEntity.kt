/*
 * Models one console entry that can be turned into a property map for the web page. getJSProps
 * seeds the map with its type, the optional user style and two empty lists, then addText fills
 * "text" and "inlineStyles" in step, so entry i of one list always pairs with entry i of the
 * other.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ui.SimpleColoredText

abstract class PrintableEntity(var text: String, val contentType: ConsoleViewContentType,
                               var coloredText: SimpleColoredText? = null, val userStyle: String? = null) {

  abstract val JSType: String

  open fun getJSProps(): MutableMap<String, Any> {
    val result = linkedMapOf<String, Any>()

    result["type"] = JSType
    if (userStyle != null) {
      result["userStyle"] = userStyle
    }
    // These two lists must exist before addText runs, because it casts and appends to them instead
    // of creating them.
    result["text"] = arrayListOf<Any>()
    result["inlineStyles"] = arrayListOf<Any>()

    // Subclasses that override getJSProps can still reuse addText once their own map holds both
    // lists.
    addText(this, result)

    return result
  }
}

/** Puts the entity's text into its page props: one run a fragment of its colored text, with its inline style, else the plain text. */
fun addText(entity: PrintableEntity, props: MutableMap<String, Any>) {
  @Suppress("UNCHECKED_CAST")
  val texts = props["text"] as MutableList<Any>
  @Suppress("UNCHECKED_CAST")
  val inlineStyles = props["inlineStyles"] as MutableList<Any>
  val coloredText = entity.coloredText
  if (coloredText == null) {
    texts.add(entity.text)
    // An empty inline style keeps the two lists the same length when there is no colored text.
    inlineStyles.add("")
    return
  }
  for ((index, fragment) in coloredText.texts.withIndex()) {
    texts.add(fragment)
    // attributes is read at the fragment's index, so colored text needs one attribute per
    // fragment.
    inlineStyles.add(textAttributesToInlineCss(coloredText.attributes[index].toTextAttributes()))
  }
}
