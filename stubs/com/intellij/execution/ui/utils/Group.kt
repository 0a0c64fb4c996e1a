// Stand-in for the host platform's fragments-DSL group: the setup of a group of fragments shown together.
package com.intellij.execution.ui.utils

class Group<Settings> {
  /** The menu group the group's entry stands in. */
  var group: String? = null
  var childrenGroupName: String? = null
  var visible: (Settings) -> Boolean = { true }
  var actionHint: String? = null
  var children: FragmentsBuilder<Settings>.() -> Unit = {}
}
