/*
 * Link mouse listener that finds the fragment tag under the cursor. On a coloured text component
 * it reads the tag directly. On a list it first resolves the rendered component of the element
 * under the mouse. Any other event source yields no tag, and so does a renderer that is not a
 * coloured text component.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.openapi.vcs.changes.issueLinks.LinkMouseListenerBase
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.components.JBList
import java.awt.event.MouseEvent

internal class ScaffoldTagMouseListener : LinkMouseListenerBase<Any>() {
  override fun getTagAt(e: MouseEvent): Any? {
    val tagIt = when {
      e.source is SimpleColoredComponent -> {
        val textComponent = (e.source as SimpleColoredComponent)
        textComponent.getFragmentTagAt(e.x)
      }

      e.source is JBList<*> -> {
        val list = e.source as JBList<*>
        // Null when the point lies outside every list element.
        val component = list.getElementUnderMouse(e)
        if (component is SimpleColoredComponent) {
          (component).getFragmentTagAt(e.x)
        }
        else {
          null
        }
      }

      else -> null
    }
    return tagIt
  }
}
