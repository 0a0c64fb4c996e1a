// Stand-in for the script debugger's ScriptDebuggerBundle: its messages.
package org.jetbrains.debugger

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

object ScriptDebuggerBundle : DynamicBundle("messages.ScriptDebuggerBundle") {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = "messages.ScriptDebuggerBundle") key: String, vararg params: Any): String = getMessage(key, *params)
}
