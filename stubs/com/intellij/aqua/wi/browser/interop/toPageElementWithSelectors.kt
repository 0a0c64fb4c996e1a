// Stand-in for the web-testing plug-in's toPageElementWithSelectors: a CSS locator from the element's id, else its tag and classes.
package com.intellij.aqua.wi.browser.interop

fun DomElement.toPageElementWithSelectors(locatorType: ExtendedLocatorType): PageElementWithSelectors {
  val id = attributes["id"]
  val classes = attributes["class"]?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
  // a bare tag finds no element of its own, so it gives no locator
  val selector = when {
    !id.isNullOrBlank() -> "#$id"
    classes.isNotEmpty() -> tagName + classes.joinToString("") { ".$it" }
    else -> null
  }
  return PageElementWithSelectors(this, listOfNotNull(selector?.let { Locator(locatorType, it) }))
}
