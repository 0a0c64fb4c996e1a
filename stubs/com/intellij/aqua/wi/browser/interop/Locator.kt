// Stand-in for the web-testing plug-in's Locator: a selector of one kind that finds an element.
package com.intellij.aqua.wi.browser.interop

class Locator(val locatorType: ExtendedLocatorType, val locatorValue: String)
