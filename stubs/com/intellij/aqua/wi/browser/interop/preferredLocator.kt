// Stand-in for the web-testing plug-in's preferredLocator: the first locator of the element, if any.
package com.intellij.aqua.wi.browser.interop

val PageElementWithSelectors.preferredLocator: Locator?
  get() = locators.firstOrNull()
