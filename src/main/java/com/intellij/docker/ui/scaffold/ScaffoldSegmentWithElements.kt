/*
 * Builds a scaffold segment that stacks a simple segment's component above a list showing a
 * ListModel's elements. Simple-segment members are forwarded to the delegate, whose component
 * fills the first row. The list draws each element with the cell renderer lambda, which by default
 * appends its toString text in regular style. The whole panel is built lazily, so the renderer is
 * read when component is first accessed and must be set before that.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.agent.util.initOnceOrDefault
import com.intellij.docker.agent.util.initOnceOrNull
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.withBackground
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UIUtil
import java.awt.datatransfer.StringSelection
import javax.swing.JComponent
import javax.swing.ListModel

internal class ScaffoldSegmentWithElements<T>(val myListHoveredModel: ScaffoldListHoveredModel, val model: ListModel<T>, private val delegate: ScaffoldSimpleSegmentBuilder = ScaffoldSimpleSegmentBuilder()) : Scaffold.SegmentWithElements<T>, Scaffold.SimpleSegment by delegate {
  override var cellRenderer: ScaffoldCellRenderer<T>.(T) -> Unit by initOnceOrDefault<ScaffoldCellRenderer<T>.(T) -> Unit> { append(it.toString().asNlsSafe(), SimpleTextAttributes.REGULAR_ATTRIBUTES) }

  override val component: JComponent by lazy {
    panel {
      row {
        cell(delegate.component).align(AlignX.FILL)
      }
      row {
        val list = object : JBList<T>(model) {
          init {
            // Lets animated icons drawn by the cell renderer keep animating inside the list.
            putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
            ScaffoldTagMouseListener().installOn(this)
            ScaffoldCellRenderer(myListHoveredModel, this@ScaffoldSegmentWithElements.cellRenderer).installTo(this)
          }

          // Without a copy data provider, the list's default copy behaviour is used
          override fun doCopyToClipboardAction() {
            copyDataProvider?.let {
              // Selected values are joined one per line, and a null from the provider becomes an
              // empty line, so values a and b mapped to "x" and null copy as "x\n".
              CopyPasteManager.getInstance().setContents(StringSelection(selectedValuesList.joinToString("\n") { value -> it(value).orEmpty() }))
            } ?: super.doCopyToClipboardAction()
          }
        }
        cell(list).align(AlignX.FILL)
      }
    }.withBackground(UIUtil.getTreeBackground())
  }

  override var copyDataProvider: ((T) -> String?)? by initOnceOrNull()
}
