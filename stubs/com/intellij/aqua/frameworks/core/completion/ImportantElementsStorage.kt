// Stand-in for the web-testing plug-in's ImportantElementsStorage: the page elements recorded in its web inspector.
package com.intellij.aqua.frameworks.core.completion

import com.intellij.aqua.wi.browser.interop.DomElement
import com.intellij.openapi.actionSystem.DataKey

class ImportantElementsStorage(val elements: List<DomElement>) {
  companion object {
    val KEY: DataKey<ImportantElementsStorage> = DataKey.create("aqua.important.elements.storage")
  }
}
