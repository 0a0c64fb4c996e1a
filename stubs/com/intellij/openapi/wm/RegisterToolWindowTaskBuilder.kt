// Stand-in for the host platform's RegisterToolWindowTaskBuilder: builds the task of a tool window registered at run time.
package com.intellij.openapi.wm

import javax.swing.Icon

class RegisterToolWindowTaskBuilder(private val id: String) {
  var anchor: ToolWindowAnchor = ToolWindowAnchor.LEFT
  var icon: Icon? = null

  fun build(): RegisterToolWindowTask = RegisterToolWindowTask(id, anchor, icon)
}
