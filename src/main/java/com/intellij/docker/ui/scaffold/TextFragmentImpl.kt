package com.intellij.docker.ui.scaffold

import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

/**
 * A text fragment of a simple segment: a colored text component that may be shown only while its
 * predicate holds.
 */
internal class TextFragmentImpl : SimpleColoredComponent(), Scaffold.SimpleSegment.TextFragment {
  override var isVisiblePredicate: (() -> Boolean)? = null

  override fun append(fragment: String, attributes: SimpleTextAttributes, tag: Any?) = super<SimpleColoredComponent>.append(fragment, attributes, tag)

  override fun getIcon(): Icon? = super<SimpleColoredComponent>.getIcon()

  override fun getToolTipText(): String? = super<SimpleColoredComponent>.getToolTipText()
}
