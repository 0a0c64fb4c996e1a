// Stand-in for the web-testing plug-in's PageElementWithSelectors: a page element with the locators that find it.
package com.intellij.aqua.wi.browser.interop

class PageElementWithSelectors(val element: DomElement, val locators: List<Locator>)
