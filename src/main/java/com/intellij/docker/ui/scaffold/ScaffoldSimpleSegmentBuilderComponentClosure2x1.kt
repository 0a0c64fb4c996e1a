/*
 * Lays out a scaffold segment as one row: a resizable inner panel holding the builder's text
 * fragments side by side, then the builder's action cells, then a popup button for its additional
 * actions. Every fragment after the first gets a vertical separator in front of it. When a
 * fragment has a visibility predicate, the separator and the fragment are bound to the same
 * observable property, so they show and hide together. Each cell and property it creates is stored
 * back into the builder's lists, so the builder's fragments and actions must be filled in before
 * invoke runs.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.docker.utils.PredicateObservableProperty
import com.intellij.ui.SeparatorComponent
import com.intellij.ui.SeparatorOrientation
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import java.awt.Dimension

internal class ScaffoldSimpleSegmentBuilderComponentClosure2x1(private val builder: ScaffoldSimpleSegmentBuilder) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row {
      panel {
        row {
          // Add text panels
          builder.myTextFragments.forEachIndexed { index, p ->
            val textFragment: TextFragmentImpl = p.first as TextFragmentImpl
            // Null when the fragment has no predicate; the fragment and its separator are then not
            // bound to any visibility property.
            val predicateProperty = textFragment.isVisiblePredicate?.let { PredicateObservableProperty(it) }

            // Separator, placed before every fragment except the first one
            val separator = if (index == 0) null
            else cell(object : SeparatorComponent(ScaffoldSimpleSegmentBuilder.separatorColor, SeparatorOrientation.VERTICAL) {
              override fun getPreferredSize(): Dimension {
                // The fixed preferred size, 1 pixel wide and 17 high and not scaled, keeps the
                // separator a thin line.
                return Dimension(1, 17)
              }
            }).gap(RightGap.SMALL).also { separatorCell -> predicateProperty?.let { separatorCell.visibleIf(it) } }

            // TextString panel
            ScaffoldTagMouseListener().installOn(textFragment)
            val textComponentCell = cell(textFragment).gap(RightGap.SMALL)
            (textComponentCell.component as TextFragmentImpl).putClientProperty("scaffold.text.fragment.separator", separator)
            (textComponentCell.component as TextFragmentImpl).putClientProperty("scaffold.can.be.visible.predicate", textFragment.isVisiblePredicate)
            if (predicateProperty != null) {
              // The same property instance drives the separator above, so both follow one
              // predicate.
              builder.myObservableProperties.add(predicateProperty)
              textComponentCell.visibleIf(predicateProperty)
            }
            builder.myTextFragmentCells.add(textComponentCell)
          }
        }
      }.resizableColumn()
      // These cells sit outside the resizable column, so extra width goes to the text panel
      // instead.
      for (fragment in builder.myActions) {
        builder.myActionCells.add(with(builder) { fragment.createCell(this@row) })
      }
      builder.myAdditionalActionButton = builder.myAdditionalActions
        .mapNotNull {
          // Actions of any other kind are dropped; the popup button is still created when none
          // remain.
          when (it) {
            is ScaffoldSimpleSegmentBuilder.Action.WithAnAction -> it.anAction
            is ScaffoldSimpleSegmentBuilder.Action.Default -> it.toAnAction()
            else -> null
          }
        }
        .toTypedArray()
        .let { PopupActionGroup(it) }
        .createActionButton()
        .let { cell(component = it) }
    }
  }
}
