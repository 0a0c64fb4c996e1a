/*
 * Shows debugger console output in an HTML panel by turning print, group, trace and search calls
 * into JavaScript calls on the loaded page. It also answers calls coming back from the page
 * through the nested bridge class. Entities the page can act on (Node or HyperLink) are appended
 * to systemMessageCache, and their list index is sent to the page as "id". The bridge later uses
 * that id to navigate, expand, collapse or highlight them. callJS sends a call at once, or queues
 * it in batch while runInBatch is running. Styles are built from a console copy of the editor
 * color scheme and rebuilt when the color scheme or look-and-feel changes.
 */
package com.intellij.javascript.debugger.console

import com.google.gson.GsonBuilder
import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettings
import com.intellij.ide.ui.UISettingsUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.colors.impl.DelegateColorScheme
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.AppUIUtil
import com.intellij.ui.DeferredIcon
import com.intellij.ui.JBColor
import com.intellij.xdebugger.impl.ui.tree.nodes.MessageTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueContainerNode

import java.awt.Component
import java.awt.Font
import java.awt.event.KeyAdapter
import java.awt.event.MouseEvent

import javax.swing.Icon
import javax.swing.event.TreeModelListener

import kotlin.coroutines.suspendCoroutine

class WebConsoleHistoryView(
  private val project: Project,
  private val settings: WebConsoleViewSettings,
  internal val htmlPanel: ConsoleHtmlPanel,
) : Disposable,
    MessagePrinter,
    HistoryViewNavigator {

  companion object {
    private val log = Logger.getInstance(WebConsoleHistoryView::class.java)
    private val gson = GsonBuilder().create()
  }

  /**
   * Index in this list is the id the page holds for an entity; entries are only appended, so an id
   * keeps pointing to the same entity until clear or dispose empties the list.
   */
  internal val systemMessageCache = ArrayList<PrintableEntity>()
  private val jsBridge = JSBridgeImpl(this)
  /**
   * Number of registered ConsoleViewContentType values last turned into CSS; updateStyles compares
   * it with the current count to decide whether to regenerate.
   */
  private var stylesRegistered = 0
  private var lastId = 0
  internal val colorScheme: DelegateColorScheme

  /**
   * The bridge's updateStickToEnd writes this field directly, bypassing the property setter, so a
   * change reported by the page is not sent back to the page.
   */
  private var stickToEnd = true

  override var isStickToEnd: Boolean
    get() = stickToEnd
    set(value) {
      stickToEnd = value
      runWhenPageReady {
        callJS("setStickToEnd", value)
      }
    }

  /**
   * True only while a runInBatch block executes; callJS checks it to queue instead of sending.
   */
  @Volatile
  private var batchRequests = false
  /**
   * Queued method names with their argument arrays, handed to runRequestsBatch and then emptied.
   */
  private val batch = ArrayList<Pair<String, Array<out Any?>>>()

  private val iconCache = HashMap<String, () -> Icon>()

  val component: Component get() = htmlPanel.component

  init {
    // Makes the panel a child of this view, so disposing the view also disposes the panel.
    Disposer.register(this, htmlPanel)
    htmlPanel.load(ResourcesStaticServer.mainUrl)
    // Console variant of the global scheme; in presentation mode its editor font size is replaced
    // by the presentation font size.
    colorScheme = ConsoleViewUtil.updateConsoleColorScheme(EditorColorsManager.getInstance().globalScheme).apply {
      when {
        UISettings.getInstance().presentationMode -> {
          editorFontSize = UISettingsUtils.getInstance().presentationModeFontSize.toInt()
        }
      }
    }
    htmlPanel.setBackground(colorScheme.defaultBackground)

    // Order matters: the bridge is set first so the page can call back, and attachStyles creates
    // window._lafStyle and window._styles, which updateStyles and updateLafStyles write into.
    htmlPanel.onInit {
      htmlPanel.setBridge(jsBridge)
      attachStyles()
      updateStyles()

      callJS("setMaxRenderedCount", Registry.get("js.debugger.webconsole.maxRenderedCount").asInteger())

      log.info("WebConsole page initialization complete")
    }

    // The project connection lives as long as the panel, and the application connection is
    // parented to it, so both subscriptions end together.
    val connection = project.messageBus.connect(htmlPanel)
    connection.subscribe(
      EditorColorsManager.TOPIC,
      EditorColorsListener { runWhenPageReady(WebConsoleHistoryViewClosure2x1(it, this@WebConsoleHistoryView)) }
    )
    ApplicationManager.getApplication().messageBus.connect(connection).subscribe(
      LafManagerListener.TOPIC,
      LafManagerListener { runWhenPageReady(WebConsoleHistoryViewClosure3x1(this@WebConsoleHistoryView)) }
    )
  }

  fun openDevtools() {
    htmlPanel.openDevtools()
  }

  fun updateFromFilterSettingsUI(filterForm: WebConsoleFilterForm) {
    settings.showErrors = filterForm.isShowErrors
    settings.showWarnings = filterForm.isShowWarnings
    settings.showInfo = filterForm.isShowInfo
    settings.showLog = filterForm.isShowLog
    settings.showDebug = filterForm.isShowDebug
    settings.showNetwork = filterForm.isShowNetwork
    // Forced because filter changes alter the generated CSS without changing the number of
    // registered content types.
    runWhenPageReady { updateStyles(true) }
  }

  fun resetAllFilters() {
    // Every category is shown again except debug, which stays hidden.
    settings.showErrors = true
    settings.showWarnings = true
    settings.showInfo = true
    settings.showLog = true
    settings.showDebug = false
    settings.showNetwork = true
    runWhenPageReady { updateStyles(true) }
  }

  private fun attachStyles() {
    val lafCss = if (JBColor.isBright()) "light.css" else "darcula.css"

    htmlPanel.executeScript("""
              window._lafStyle = document.createElement("link");
              window._lafStyle.rel = 'stylesheet';
              window._lafStyle.type = 'text/css';
              window._lafStyle.href = '$lafCss';
              document.getElementsByTagName('head')[0].appendChild(window._lafStyle)
            """.trimIndent())

    htmlPanel.executeScript("""
              window._styles = document.createElement('style');
              window._styles.type = 'text/css';
              document.getElementsByTagName('head')[0].appendChild(window._styles);
              """.trimIndent())
  }

  /**
   * Example: if 10 content types were converted last time and 11 are registered now, the CSS is
   * rebuilt; with 10 again and no force, nothing is sent.
   */
  internal fun updateStyles(forceUpdate: Boolean = false) {
    val size = ConsoleViewContentType.getRegisteredTypes().size
    if (stylesRegistered != size || forceUpdate) {
      val fontMetrics = component.getFontMetrics(getConsoleFont())

      val styleSheetContent = convertIDEStylesToCss("message-wrapper", colorScheme, fontMetrics, settings)
      // Replaces the whole contents of the style element created by attachStyles; these scripts go
      // directly to the panel, not through callJS, so they are never queued.
      htmlPanel.executeScript("window._styles.innerHTML = `$styleSheetContent`;")
      htmlPanel.executeScript("updateIcons();")
      stylesRegistered = size
    }
  }

  private fun getConsoleFont(): Font {
    val schemeFont = colorScheme.getFont(EditorFontType.CONSOLE_PLAIN)

    return Font(
      schemeFont.fontName,
      schemeFont.style,
      Math.round(colorScheme.consoleFontSize / UISettings.defFontScale)
    )
  }

  internal fun updateLafStyles() {
    val lafCss = if (JBColor.isBright()) "light.css" else "darcula.css"

    htmlPanel.executeScript("window._lafStyle.href = '$lafCss';")
  }

  override fun clear() {
    // The page clear waits for readiness, but the cache and counter are reset immediately.
    runWhenPageReady { callJS("clear") }
    systemMessageCache.clear()
    lastId = 0
  }

  override fun print(tokens: List<PrintableEntity>) {
    tokens.map { prepareJSProps(it) }.forEach { callJS("print", it) }
  }

  override fun print(token: PrintableEntity) {
    callJS("print", prepareJSProps(token))
  }

  /**
   * Deferred entities first give a ready entity plus a flag. Cached entities get their list index
   * as "id", and all others get -1. When the flag is set, the page gets a placeholder marked
   * deferred. The entity's promise is then subscribed on the EDT, and the closure built with the
   * same id handles the resolved props.
   */
  internal fun prepareJSProps(printable: PrintableEntity): MutableMap<String, Any?> {
    val (readyPrintable, deferred) = if (printable is DeferredEntity) {
      printable.get()
    }
    else {
      Pair(printable, false)
    }
    @Suppress("UNCHECKED_CAST")
    val jsProps = readyPrintable.getJSProps() as MutableMap<String, Any?>
    val id = cachePrintable(readyPrintable)
    jsProps["id"] = id
    if (readyPrintable is Node && readyPrintable.hasIcon()) {
      // The icon file name is the id plus ".png", for example "7.png", which getCachedIcon parses
      // back into 7.
      jsProps["iconURL"] = ResourcesStaticServer.cacheIconId(this, "$id.png")
    }
    if (deferred) {
      jsProps["deferred"] = true
      AppUIUtil.invokeOnEdt {
        val promise = (printable as DeferredEntity).getPromise()
        val function = WebConsoleHistoryViewPrepareJSPropsClosure1x1(this, id)
        promise.then { resolvedJsProps -> function(resolvedJsProps) }
      }
    }

    return jsProps
  }

  /**
   * Example: "7.png" becomes 7, then entry 7 is returned if it is a Node. A non-numeric name, an
   * index outside the list or a non-Node entry gives null. A DeferredIcon is evaluated inside a
   * read action.
   */
  internal fun getCachedIcon(filename: String): Icon? {
    return filename.substringBeforeLast(".png")
      .toIntOrNull()
      ?.let { id ->
        (systemMessageCache.getOrNull(id) as? Node)
          ?.let { node ->
            return when (val icon = node.getIcon()) {
              is DeferredIcon -> {
                runReadAction(WebConsoleHistoryViewGetCachedIconClosure1x1(icon))
              }
              else -> icon
            }
          }
      }
  }

  /**
   * The first cached entity makes the list size 1 and gets id 0; entities that are neither Node
   * nor HyperLink are not stored and get -1.
   */
  private fun cachePrintable(printable: PrintableEntity): Int {
    if (printable is Node || printable is HyperLink) {
      systemMessageCache.add(printable)
      lastId = systemMessageCache.size
      return lastId - 1
    }
    return -1
  }

  override fun scrollToEnd() {
    runWhenPageReady {
      htmlPanel.callJS("scrollDown")
    }
  }

  override fun increaseLastMessageRepeatCount() {
    runWhenPageReady {
      callJS("increaseLastMessageRepeatCount")
    }
  }

  /**
   * Suspends until the closure given to the page's findText callback resumes the continuation with
   * the result.
   */
  override suspend fun findText(text: String, caseSensitive: Boolean): Boolean {
    return suspendCoroutine { cont ->
      runWhenPageReady {
        htmlPanel.callJS("findText", arrayOf(text, caseSensitive), WebConsoleHistoryViewFindTextClosure2x1x1(cont))
      }
    }
  }

  internal fun resolveDeferred(resolvedJsProps: MutableMap<String, Any?>) {
    runWhenPageReady {
      callJS("resolveDeferred", resolvedJsProps)
    }
  }

  override fun selectNextFindItem() {
    runWhenPageReady { htmlPanel.callJS("findNext") }
  }

  override fun selectPrevFindItem() {
    runWhenPageReady { htmlPanel.callJS("findPrev") }
  }

  fun addKeyListener(keyAdapter: KeyAdapter) {
    htmlPanel.addKeyListener(keyAdapter)
  }

  fun removeKeyListener(keyAdapter: KeyAdapter) {
    htmlPanel.removeKeyListener(keyAdapter)
  }

  private fun runWhenPageReady(function: () -> Unit) {
    htmlPanel.runWhenPageReady(function)
  }

  override fun runInBatch(block: () -> Unit) {
    runWhenPageReady {
      // While the flag is set, every callJS made by block, including the scrollDown below, is
      // queued. The batch is sent once the flag is cleared and emptied right after, so no request
      // is sent twice.
      batchRequests = true
      block()
      updateStyles()
      if (isStickToEnd) {
        callJS("scrollDown")
      }
      batchRequests = false
      htmlPanel.runRequestsBatch(batch)
      batch.clear()
    }
  }

  // while a batch is running, calls are queued and sent together by runInBatch
  private fun callJS(method: String, vararg args: Any?) {
    if (!batchRequests) {
      htmlPanel.callJS(method, *args)
    }
    else {
      // The vararg array is stored as given and spread later by runRequestsBatch.
      batch.add(Pair(method, args))
    }
  }

  override fun dispose() {
    // The panel itself is disposed through the Disposer registration made in init; the static
    // server's caches are keyed by this view.
    systemMessageCache.clear()
    iconCache.clear()
    ResourcesStaticServer.clearConsoleCaches(this)
  }

  override fun startTrace() {
    callJS("startTrace")
  }

  override fun endTrace() {
    callJS("endTrace")
  }

  override fun startMessage(type: MessageType, level: String, source: String) {
    callJS("startMessage", type.type, level, source)
  }

  override fun startGroup(groupName: String, collapsed: Boolean) {
    callJS("startGroup", groupName, collapsed)
  }

  override fun endGroup() {
    callJS("endGroup")
  }

  /**
   * Handles requests from the page. Each id indexes systemMessageCache, and each handler casts the
   * entry to the type its action needs.
   */
  class JSBridgeImpl(
    private val webConsoleHistoryView: WebConsoleHistoryView,
  ) : JSBridge {
    /**
     * Listener per expanded message id, so collapse can unregister the one added by expand.
     */
    private val treeListeners = LinkedHashMap<Int, TreeModelListener>()

    override fun navigate(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as HyperLink
      printableInfo.hyperlink?.let { link ->
        ApplicationManager.getApplication().invokeLater {
          link.navigate(webConsoleHistoryView.project)
        }
      }
    }

    override fun expand(id: Int, callbackId: Int) {
      // Entries of any other type are ignored.
      when (val printableInfo = webConsoleHistoryView.systemMessageCache[id]) {
        is Variable -> expandVariable(printableInfo.variable, id, callbackId)
        is TreeRoot -> expandVariable(printableInfo.getRoot(), id, callbackId)
        is DOMNode -> expandDOM(printableInfo, callbackId)
      }
    }

    override fun highlight(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as DOMNode
      printableInfo.provider.highlight(printableInfo.node)
    }

    override fun hideHighlight(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as DOMNode
      printableInfo.provider.hideHighlight(printableInfo.node)
    }

    private fun expandDOM(printableInfo: DOMNode, callbackId: Int) {
      val children = printableInfo.children
      // The leading true tells window.callback to add children, as opposed to the false sent by
      // removeChildren; each child is paired with its position.
      val args = arrayOf(
        true,
        children.mapIndexed { ind, node ->
          Pair(webConsoleHistoryView.prepareJSProps(node), ind)
        }
      )
      invokeCallback(callbackId, args)
    }

    private fun expandVariable(variableNode: XDebuggerTreeNode, id: Int, callbackId: Int) {
      val listener = WebConsoleHistoryViewJSBridgeImplExpandVariableListenerClosure(variableNode, this, callbackId)
      // The listener is stored before current children are sent; later tree changes reach the page
      // through it.
      treeListeners[id] = listener
      variableNode.children.toTypedArray<Any?>().also {
        variableNode.tree.model.addTreeModelListener(listener)
        addChildren(callbackId, it)
      }
    }

    override fun collapse(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id]
      val variableNode = if (printableInfo is TreeRoot)
        printableInfo.getRoot()
      else {
        (printableInfo as Variable).variable
      }
      // Removes the listener registered for this id and forgets it.
      variableNode.tree.model.removeTreeModelListener(treeListeners[id])
      treeListeners.remove(id)
    }

    override fun messageNodeCallback(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as Variable
      val node = printableInfo.variable as MessageTreeNode
      // Only an ellipsis node triggers loading more children on its container parent.
      if (node.isEllipsis) {
        (node.parent as? XValueContainerNode<*>)?.startComputingChildren()
      }
    }

    override fun updateStickToEnd(stickToEnd: Boolean) {
      webConsoleHistoryView.stickToEnd = stickToEnd
    }

    override fun nodeLinkClick(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as Variable
      val node = printableInfo.variable
      AppUIUtil.invokeOnEdt {
        // A synthetic single click at 0,0 on the console component is passed to the node's link.
        node.getLink()!!.onClick(MouseEvent(webConsoleHistoryView.component, 0, 0, 0, 0, 0, 1, false))
      }
    }

    override fun log(text: String?) {
      Logger.getInstance(JSBridgeImpl::class.java).warn(text)
    }

    internal fun addChildren(callbackId: Int, children: Array<Any?>, childIndices: IntArray? = null) {
      val args = arrayOf(
        true,
        children.mapIndexed { ind, item ->
          val child = item as XDebuggerTreeNode
          // Each child is wrapped as a Variable, so prepareJSProps caches it and gives it its own
          // id for later expand or collapse.
          val printable = Variable(child.text.toString(), ConsoleViewContentType.NORMAL_OUTPUT, child, child.text)
          val jsMessage = webConsoleHistoryView.prepareJSProps(printable)

          // Without childIndices the position is null.
          Pair(jsMessage, childIndices?.get(ind))
        }
      )

      invokeCallback(callbackId, args)
    }

    internal fun removeChildren(children: IntArray, callbackId: Int) {
      val args = arrayOf(false, children)

      invokeCallback(callbackId, args)
    }

    private fun invokeCallback(callbackId: Int, args: Array<out Any?>) {
      webConsoleHistoryView.htmlPanel.runWhenPageReady {
        // Arguments are serialized with Gson, for example callback 5 with false and [2] runs
        // window.callback(5, [false,[2]]);.
        webConsoleHistoryView.htmlPanel.executeScript("window.callback($callbackId, ${gson.toJson(args)});")
      }
    }
  }
}
