/*
 * Walks a JavaScript PSI tree and keeps the literal value of the named property.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor

internal class PlaywrightConfigurationFilePropertyReader(private val propertyName: String) : JSRecursiveWalkingElementVisitor() {
  /**
   * Stays null until accept has walked a file that has a match.
   */
  var propertyValue: JSElement? = null
    private set

  /**
   * A matching property is not descended into, and a later match overwrites an earlier one.
   */
  override fun visitJSProperty(node: JSProperty) {
    if (node.name == propertyName && node.value is JSLiteralExpression) {
      propertyValue = node.value
    }
    else {
      super.visitJSProperty(node)
    }
  }
}
