// Stand-in for the notebooks plug-in's DSFrameAccessorCommandExecutor: runs table commands in a Python console or debugger frame.
package org.jetbrains.plugins.notebooks.tables.py

import com.jetbrains.python.debugger.PyFrameAccessor
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor

class DSFrameAccessorCommandExecutor(private val frameAccessor: PyFrameAccessor) : DSTableCommandExecutor {
  override fun execute(command: String): String = frameAccessor.evaluate(command, true, false).value ?: ""
}
