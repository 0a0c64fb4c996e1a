// Stand-in for the script debugger's PresentationProvider: a value that sets its own presentation in the tree.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XValueNode
import javax.swing.Icon

interface PresentationProvider {
  fun computePresentation(node: XValueNode, icon: Icon): Boolean
}
