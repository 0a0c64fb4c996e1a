/*
 * Wraps one operation string, verbatim, in a sys:String element.
 */
package com.intellij.uml.export

internal object GraphmlExporterAppendUmlLikeContainerRenderedOperationItemsClosure : (String) -> CharSequence {
  override fun invoke(item: String): CharSequence = "<sys:String>$item</sys:String>"
}
