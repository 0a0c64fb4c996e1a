package com.intellij.javascript.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 * A way to debug the pages of one browser family: it gets the browser ready and creates the debug process that opens the
 * page in it and connects to its VM. Engines are registered at [EP_NAME].
 */
abstract class JavaScriptDebugEngine(val id: String, val browserFamily: BrowserFamily) {
  /** The browser this engine always uses; null: the first browser of its family. */
  open val browser: WebBrowser?
    get() = null

  /** Gets the browser ready for a debug session; nothing to do by default. */
  open fun prepareDebugger(project: Project, browser: WebBrowser): Promise<*> = Promises.resolvedPromise<Any?>()

  abstract fun createDebugProcess(session: XDebugSession,
                                  browser: WebBrowser,
                                  fileFinder: DebuggableFileFinder,
                                  url: Url?,
                                  executionResult: ExecutionResult?,
                                  adjustBrowserSettings: Boolean): JavaScriptDebugProcess<*>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<JavaScriptDebugEngine> = ExtensionPointName("com.intellij.javascript.debugger.engine")

    /** The engine of the browser's family; it fails if no engine serves that family. */
    @JvmStatic
    fun findByBrowser(browser: WebBrowser): JavaScriptDebugEngine = engines.first { it.browserFamily == browser.family }

    /** The browser whose id or name (case ignored) is given, with its engine; null if there is no such browser or engine. */
    @JvmStatic
    fun findByBrowserIdOrName(browserIdOrName: String): Pair<JavaScriptDebugEngine, WebBrowser>? {
      val browsers = WebBrowserManager.getInstance().list
      val browser = browsers.firstOrNull { it.id.toString() == browserIdOrName }
                    ?: browsers.firstOrNull { it.name.equals(browserIdOrName, ignoreCase = true) }
                    ?: return null
      val engine = engines.firstOrNull { it.browserFamily == browser.family } ?: return null
      return Pair.create(engine, browser)
    }
  }
}

val engines: List<JavaScriptDebugEngine>
  get() = JavaScriptDebugEngine.EP_NAME.extensionList

/** The engine with the id, else the engine of the browser with that id or name; null if none. */
fun findByBrowserIdOrNameOrEngineId(browserIdOrNameOrEngineId: String): JavaScriptDebugEngine? =
  engines.firstOrNull { it.id == browserIdOrNameOrEngineId } ?: JavaScriptDebugEngine.findByBrowserIdOrName(browserIdOrNameOrEngineId)?.first
