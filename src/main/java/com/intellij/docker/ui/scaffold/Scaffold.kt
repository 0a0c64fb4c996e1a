/*
 * Stacks segments vertically into one panel. Each builder method appends a segment to a private
 * list. The constructor's setup lambda fills that list, and the panel is then built from it, with
 * a one-pixel separator between neighbours. Scrollable and custom segments fill their cell and
 * stretch vertically; the others get the fixed GAPS padding. refresh is passed to every segment in
 * list order.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.ui.utils.withTreeBackground
import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.ui.OnePixelDivider
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SeparatorComponent
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.ListModel
import org.jetbrains.annotations.Nls

@DockerScaffold
class Scaffold(setup: (Scaffold.() -> Unit) = {}) : ScaffoldSegment {

  // List order is display order. Segments added after construction are never placed in the panel,
  // because the panel has already been built from this list.
  private val mySegments = mutableListOf<ScaffoldSegment>()
  // One hover model is shared by every list segment of this scaffold; a nested scrollable scaffold
  // creates its own.
  private val myListHoveredModel = ScaffoldListHoveredModel()

  init {
    // Init blocks and property initializers run in declaration order, so setup fills mySegments
    // before the component initializer below reads it.
    setup()
  }

  // The panel is built right after setup; only the tree background is applied lazily.
  override val component: JComponent by lazy(panel {
    mySegments.forEachIndexed { index, segment ->
      row {
        cell(segment.component).align(Align.FILL).also {
          if (segment is InternalSegment) {
            // The resizable column and empty gaps let scroll panes and custom components span the
            // full width without padding.
            it.resizableColumn()
            it.customize(UnscaledGaps.EMPTY)
          }
          else {
            it.customize(GAPS)
          }
        }
      }.also {
        if (segment is InternalSegment) {
          // A resizable row gives an internal segment the spare vertical space.
          it.resizableRow()
        }
      }
      // Separator between consecutive segments
      if (index != mySegments.lastIndex) {
        row {
          cell(SeparatorComponent(0, OnePixelDivider.BACKGROUND, null))
            .align(AlignX.FILL)
            .customize(UnscaledGaps.EMPTY)
        }
      }
    }
  }::withTreeBackground)

  override fun refresh() {
    mySegments.forEach { it.refresh() }
  }

  @DockerScaffold
  fun scrollableSegment(setup: (Scaffold.() -> Unit) = {}) {
    // The nested scaffold builds its own panel, and refresh reaches its segments through
    // delegation.
    val delegate = Scaffold(setup)
    mySegments.add(object : InternalSegment, ScaffoldSegment by delegate {
      override val component: JBScrollPane = JBScrollPane(delegate.component).withoutBorder().also {
        // Fixes the preferred width at 500 while keeping the scroll pane's own preferred height.
        it.preferredSize = Dimension(500, it.preferredSize.height)
      }
    })
  }

  fun customSegment(component: JComponent) {
    mySegments.add(object : InternalSegment, ScaffoldSegment {
      private val delegate = Scaffold()
      override val component: JComponent = component
      override fun refresh() {
        delegate.refresh()
      }
    })
  }

  @DockerScaffold
  fun <T> segment(model: ListModel<T>, setup: (SegmentWithElements<T>.() -> Unit) = {}): SegmentWithElements<T> {
    // The shared hover model is passed in, and setup runs before the segment is listed.
    val elements = ScaffoldSegmentWithElements(myListHoveredModel, model)
    elements.setup()
    mySegments.add(elements)
    return elements
  }

  @DockerScaffold
  fun segment(setup: (SimpleSegment.() -> Unit) = {}): SimpleSegment {
    val builder = ScaffoldSimpleSegmentBuilder()
    builder.setup()
    mySegments.add(builder)
    return builder
  }

  @DockerScaffold
  interface SimpleSegment : ScaffoldSegment {
    @DockerScaffold
    interface TextFragment : ColoredTextContainer {
      var isVisiblePredicate: (() -> Boolean)?
    }

    fun textFragment(setup: TextFragment.() -> Unit)

    fun action(icon: Icon,
               @Nls name: String,
               isVisible: (() -> Boolean)? = null,
               action: Runnable)

    fun action(action: AnAction)

    fun action(id: String)

    fun additionalAction(@Nls name: String, icon: Icon? = null, action: Runnable)

    fun additionalAction(action: AnAction)

    fun additionalAction(id: String)

    fun button(icon: Icon,
               @Nls name: String,
               isVisible: (() -> Boolean)? = null,
               action: ActionEvent.() -> Unit)

    fun button(icon: Icon,
               @Nls name: String,
               action: AnAction,
               isVisible: (() -> Boolean)? = null)
  }

  @DockerScaffold
  interface SegmentWithElements<T> : SimpleSegment {
    @DockerScaffold
    var cellRenderer: ScaffoldCellRenderer<T>.(T) -> Unit

    @DockerScaffold
    var copyDataProvider: ((T) -> String?)?
  }

  private interface InternalSegment : ScaffoldSegment

  companion object {
    /**
     * Unscaled padding, applied only to segments that are not internal.
     */
    val GAPS = UnscaledGaps(
      /* top = */ 5,
      /* left = */ 8,
      /* bottom = */ 5,
      /* right = */ 8
    )
  }
}
