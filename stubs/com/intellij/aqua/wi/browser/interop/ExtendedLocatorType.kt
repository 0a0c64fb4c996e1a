// Stand-in for the web-testing plug-in's ExtendedLocatorType: a locator kind with its options.
package com.intellij.aqua.wi.browser.interop

class ExtendedLocatorType(val type: LocatorType, val isRelative: Boolean, val attributeName: String?)
