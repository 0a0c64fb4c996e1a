package com.intellij.swagger.core.ui.rest

/**
 * Fills the template's placeholders, in the map's order; see [inlineVariablesIntoTemplate].
 */
fun String.inlineVariablesIntoTemplate(variables: Map<String, String>): String =
  inlineVariablesIntoTemplate(this, variables)

/**
 * Puts the style sheet into the page's head, after the styles already there; a page without a head gets it in front.
 */
fun String.applyCss(css: String): String {
  val style = "<style>\n$css\n</style>\n"
  val headEnd = indexOf("</head>")
  return if (headEnd < 0) style + this else substring(0, headEnd) + style + substring(headEnd)
}
