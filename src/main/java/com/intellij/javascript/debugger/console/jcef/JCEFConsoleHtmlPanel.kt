/*
 * Hosts a browser page for a web console and carries calls both ways between Kotlin and the page's
 * script. Outgoing calls are built as JavaScript strings with Gson-encoded arguments. A call that
 * wants a result stores its callback under a new id, and the page sends back [id, result] through
 * executeQuery, whose handler runs the callback on the EDT. Work asked for before the page is
 * ready waits in tasks until pageInit drains it; pageInit is triggered by the load handler once
 * loading stops on the URL given to load. setBridge installs window.JSBridge, whose functions pass
 * their arguments to Kotlin handlers as JSON string arrays.
 */
package com.intellij.javascript.debugger.console.jcef

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.intellij.javascript.debugger.console.ConsoleHtmlPanel
import com.intellij.javascript.debugger.console.JSBridge
import com.intellij.javascript.debugger.console.ResourcesStaticServer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AppUIUtil
import com.intellij.ui.jcef.JBCefJSQuery
import com.intellij.ui.jcef.JCEFHtmlPanel
import java.awt.Color
import java.awt.Component
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefKeyboardHandler
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter

class JCEFConsoleHtmlPanel : JCEFHtmlPanel(true, null, ResourcesStaticServer.mainUrl), ConsoleHtmlPanel {
    private val tasks = mutableListOf<Runnable>()
    private var initHandler: (() -> Unit)? = null

    private val navigateQuery = JBCefJSQuery.create(this)
    private val expandQuery = JBCefJSQuery.create(this)
    private val highlightQuery = JBCefJSQuery.create(this)
    private val hideHighlightQuery = JBCefJSQuery.create(this)
    private val updateStickToEndQuery = JBCefJSQuery.create(this)
    private val nodeLinkClickQuery = JBCefJSQuery.create(this)
    private val logQuery = JBCefJSQuery.create(this)
    private val messageNodeQuery = JBCefJSQuery.create(this)
    private val collapseQuery = JBCefJSQuery.create(this)
    private val executeQuery = JBCefJSQuery.create(this)
    /**
     * Holds callbacks still waiting for an answer, keyed by ids from executeQueryId; every access
     * takes the map's own lock.
     */
    private val executeCallbackMap = HashMap<Int, (String?) -> Unit>()
    private val executeQueryId = AtomicInteger(0)

    companion object {
        private val LOG = Logger.getInstance(JCEFConsoleHtmlPanel::class.java)
        val gson: Gson = GsonBuilder().create()
    }

    private val cefLoadHandler: CefLoadHandler = object : CefLoadHandlerAdapter() {
        override fun onLoadError(browser: CefBrowser?, frame: CefFrame?, errorCode: CefLoadHandler.ErrorCode?,
                                 errorText: String?, failedUrl: String?) {
            LOG.warn("Failed to load $failedUrl\nErr $errorCode: $errorText")
        }

        override fun onLoadingStateChange(browser: CefBrowser?, isLoading: Boolean, canGoBack: Boolean, canGoForward: Boolean) {
            if (!isLoading) {
                val url = browser?.mainFrame?.url
                // Only a finished load of the URL recorded by load counts as the page becoming
                // ready.
                if (url == pageUrl) {
                    pageInit()
                }
            }
        }
    }

    private var pageLoaded: Boolean = false
    private var pageUrl: String? = null

    init {
        // The page answers with [id, result]; the result goes to the callback registered under that id
        executeQuery.addHandler {
            val args = gson.fromJson(it, Array<String>::class.java)
            // args[0] is the id in decimal text; removing the entry means a callback runs at most
            // once.
            val callback = synchronized(executeCallbackMap) { executeCallbackMap.remove(args[0].toInt()) }
            if (callback != null) {
                AppUIUtil.invokeOnEdt { callback(args[1]) }
            }
            return@addHandler null
        }
        jbCefClient.addLoadHandler(cefLoadHandler, cefBrowser)
    }

    override fun load(mainUrl: String) {
        // Clearing the flag makes tasks queued from now on wait for the new page rather than run
        // at once.
        pageLoaded = false
        pageUrl = mainUrl
        loadURL(mainUrl)
    }

    override fun executeScript(s: String): Any? {
        // Nothing comes back from the page here; results arrive only through the callJS overload
        // that takes a callback.
        cefBrowser.executeJavaScript(s, cefBrowser.url, 0)
        return null
    }

    override fun runWhenPageReady(runnable: () -> Unit) {
        val runNow = synchronized(tasks) {
            // The check and the queueing happen under the same lock that pageInit uses to drain
            // the queue.
            if (pageLoaded) true else { tasks.add(Runnable { runnable() }); false }
        }
        if (runNow) {
            runnable()
        }
    }

    override fun callJS(method: String, vararg args: Any) {
        // Arguments are spread from a JSON array: callJS("add", 1, "a") yields
        // WebConsole.instance().add(...[1,"a"]); with no arguments it yields add().
        val jsArgs = if (args.isEmpty()) "" else "..." + gson.toJson(args)
        executeScript("WebConsole.instance().$method($jsArgs);")
    }

    override fun callJS(method: String, args: Array<Any>, callback: (String?) -> Unit) {
        val jsArgs = if (args.isEmpty()) "" else "..." + gson.toJson(args)
        // Ids start at 1 and are unique within this panel because the counter is atomic.
        val id = executeQueryId.incrementAndGet()
        synchronized(executeCallbackMap) { executeCallbackMap[id] = callback }
        // The method's return value is wrapped with its id in a JSON array and sent to
        // executeQuery.
        executeScript("(function () { let _res = WebConsole.instance().$method($jsArgs);" +
                executeQuery.inject("JSON.stringify([$id, _res]) ") + "})()")
    }

    override fun runRequestsBatch(batch: List<Pair<String, Array<Any>>>) {
        try {
            // The whole batch goes to the page as one script, encoded as a JSON array of [method,
            // args] pairs.
            executeScript("window.processRequests(${gson.toJson(batch)})")
        } catch (e: Exception) {
            LOG.error(e)
        }
    }

    override fun addKeyListener(keyListener: KeyListener) {
        cefBrowser.uiComponent.addKeyListener(keyListener)
    }

    override fun removeKeyListener(keyListener: KeyListener) {
        cefBrowser.uiComponent.removeKeyListener(keyListener)
    }

    /**
     * The event is always KEY_TYPED with an undefined key code; it takes its modifiers and
     * character from the CEF event and its timestamp from the current time.
     */
    fun cefToAwtKeyEvent(event: CefKeyboardHandler.CefKeyEvent, uiComponent: Component): KeyEvent =
            KeyEvent(uiComponent, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                    event.modifiers, KeyEvent.VK_UNDEFINED, event.character)


    override fun onInit(function: () -> Unit) {
        initHandler = function
    }

    private fun pageInit() {
        // The flag makes the init handler and the queued tasks run only once for each load.
        if (!pageLoaded) {
            pageLoaded = true

            LOG.info("WebConsole page loaded")

            // The init handler runs before any queued task.
            initHandler?.invoke()

            // Taken and cleared under the lock, so a task queued meanwhile is either run here or
            // sees pageLoaded set and runs directly.
            val pending = synchronized(tasks) { tasks.toList().also { tasks.clear() } }
            pending.forEach {
                it.run()
            }
            LOG.info("initialization complete")
        }
    }

    override fun setBridge(jsBridge: JSBridge) {
        val sb = StringBuilder()
        sb.append("window.JSBridge = {")
        bindMethod("navigate", sb, navigateQuery) { jsBridge.navigate(it[0].toInt()) }
        bindMethod("expand", sb, expandQuery) { jsBridge.expand(it[0].toInt(), it[1].toInt()) }
        bindMethod("highlight", sb, highlightQuery) { jsBridge.highlight(it[0].toInt()) }
        bindMethod("hideHighlight", sb, hideHighlightQuery) { jsBridge.hideHighlight(it[0].toInt()) }
        bindMethod("collapse", sb, collapseQuery) { jsBridge.collapse(it[0].toInt()) }
        bindMethod("messageNodeCallback", sb, messageNodeQuery) { jsBridge.messageNodeCallback(it[0].toInt()) }
        bindMethod("updateStickToEnd", sb, updateStickToEndQuery) { jsBridge.updateStickToEnd(it[0].toBoolean()) }
        bindMethod("nodeLinkClick", sb, nodeLinkClickQuery, JCEFConsoleHtmlPanelSetBridgeClosure8(jsBridge))
        bindMethod("log", sb, logQuery, JCEFConsoleHtmlPanelSetBridgeClosure9(jsBridge))
        sb.append("};")

        // The script runs against the page currently loaded in the browser.
        cefBrowser.executeJavaScript(sb.toString(), cefBrowser.url, 0)
    }

    private fun bindMethod(name: String, sb: StringBuilder, query: JBCefJSQuery, handler: (Array<String>) -> Unit) {
        // For "navigate" this appends a function that sends JSON.stringify of all its arguments
        // through the query. Handlers parse that as Array<String> and convert each item with toInt
        // or toBoolean.
        val jsFun = "$name : function() {" + query.inject("JSON.stringify([...arguments])") + "},"
        sb.append(jsFun)
        query.addHandler {
            val args = gson.fromJson(it, Array<String>::class.java)
            handler(args)
            return@addHandler null
        }
        // Each query is disposed together with the panel.
        Disposer.register(this, query)
    }

    /**
     * The background color is ignored.
     */
    override fun setBackground(background: Color) {}

    override fun dispose() {
        super.dispose()
        // Removing the handler stops pageInit from being triggered after disposal.
        jbCefClient.removeLoadHandler(cefLoadHandler, cefBrowser)
        initHandler = null
        tasks.clear()
    }
}
