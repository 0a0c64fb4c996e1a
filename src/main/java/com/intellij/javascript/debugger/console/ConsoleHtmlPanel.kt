package com.intellij.javascript.debugger.console

import com.intellij.openapi.Disposable
import java.awt.Color
import java.awt.Component
import java.awt.event.KeyListener

/** The page that shows the debugger console's history: loaded from the built-in server, driven by calls into its scripts. */
interface ConsoleHtmlPanel : Disposable {
  val component: Component

  fun load(mainUrl: String)

  fun executeScript(s: String): Any?

  fun runWhenPageReady(runnable: () -> Unit)

  fun callJS(method: String, vararg args: Any)

  fun callJS(method: String, args: Array<Any>, callback: (String?) -> Unit)

  fun runRequestsBatch(batch: List<Pair<String, Array<Any>>>)

  fun addKeyListener(keyListener: KeyListener)

  fun removeKeyListener(keyListener: KeyListener)

  fun onInit(function: () -> Unit)

  fun setBridge(jsBridge: JSBridge)

  fun setBackground(background: Color)

  fun openDevtools()
}
