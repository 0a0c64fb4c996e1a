/*
 * Shows a Docker image's layers as a table next to two detail panes: one with a layer's metadata
 * and one with its file tree. createComponent asks the CLI facade for the image history in the
 * background. It then fills the splitters and the table on the EDT and installs a row-selection
 * listener. Selecting a row swaps in that layer's details panel, and, once myAnalyzingWasPerformed
 * is true, its file tree or an empty-layer notice. Both kinds of pane are built once per Layer,
 * cached in maps, and dropped on dispose.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer
import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerImageRuntime
import com.intellij.docker.runtimes.launch
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.ui.utils.disableDefaultActions
import com.intellij.docker.ui.utils.nonOpaque
import com.intellij.docker.ui.utils.setText
import com.intellij.docker.ui.utils.withBackground
import com.intellij.docker.ui.utils.withBorder
import com.intellij.docker.ui.utils.withTreeBackground
import com.intellij.docker.ui.utils.withoutBorder
import com.intellij.docker.utils.thenApplyAsyncOnEdt
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerTabManager
import com.intellij.icons.AllIcons
import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.JBColor
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.Label
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.TableView
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Insets
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import kotlin.math.pow
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

class DockerImageLayersTab(tabManager: DockerTabManager, runtime: DockerImageRuntime) : DockerDetailsTab<DockerImageRuntime>(tabManager, runtime) {

  override val title: Supplier<String> = DockerBundle.messagePointer("DockerImageLayersTab.title")

  override val isClosable: Boolean = true

  override val withBorder: Boolean = true

  internal val myLayersTable: TableView<Layer> by lazy(DockerImageLayersTabMyLayersTableClosure2)

  private val myHorizontalSplitter: OnePixelSplitter by lazy(DockerImageLayersTabMyHorizontalSplitterClosure2)

  private val myVerticalSplitter: OnePixelSplitter by lazy(DockerImageLayersTabMyVerticalSplitterClosure2)

  /**
   * Filled lazily through computeIfAbsent in the selection listener, so each Layer's details panel
   * is built once and reused on later selections; lookups depend on Layer's equals and hashCode.
   */
  internal val myDetailsComponentsCache = mutableMapOf<Layer, JComponent>()
  private val myFileTreeComponentsCache = mutableMapOf<Layer, JComponent>()

  /**
   * Volatile so that the value is visible to the EDT selection listener even when it is written
   * from another thread.
   */
  @Volatile
  internal var myAnalyzingWasPerformed: Boolean = false

  /**
   * Only the cached panels are released here; the table and splitters stay as they are.
   */
  override fun dispose() {
    myDetailsComponentsCache.clear()
    myFileTreeComponentsCache.clear()
  }

  override fun createComponent(): JComponent {
    // The let block returns the horizontal splitter at once, before the history future completes,
    // so the tab first shows an empty splitter. The EDT callback fills it later; on failure the
    // exceptionally branch only logs a warning and the splitter stays empty.
    return runtime.context.agent.cliFacade.docker().history(runtime.id)
      .thenApplyAsyncOnEdt { history ->
        myVerticalSplitter.firstComponent = createLayersTablePanel(myLayersTable)
        myVerticalSplitter.secondComponent =
          emptyPanel(JBUI.insets(0, 1, 1, 0)) { r ->
            r.text = DockerBundle.message("DockerImageLayersTab.status.layer.not.selected1")
          }
        myHorizontalSplitter.firstComponent = myVerticalSplitter
        myHorizontalSplitter.secondComponent = emptyPanel(JBUI.insets(1, 0, 1, 1)) { r -> configureAnalyzeStatusText(r, runtime) }
        // mapToLayers is an extension defined inside DockerImageLayersAnalyzer, so it is called
        // within a with scope on that object.
        myLayersTable.listTableModel.items = with(DockerImageLayersAnalyzer) { history.mapToLayers() }
        installSelectionListener(myLayersTable)
      }.exceptionally { error ->
        val logger = Logger.getInstance(DockerImageLayersTab::class.java)
        logger.warn(error)
      }.let {
        myHorizontalSplitter
      }
  }

  private fun installSelectionListener(table: TableView<Layer>) {
    table.selectionModel.addListSelectionListener { event ->
      if (!event.valueIsAdjusting) {
        // A cleared selection yields null, and the panes then keep whatever they last showed.
        myLayersTable.selectedObject?.let { layer ->
          myVerticalSplitter.secondComponent = myDetailsComponentsCache.computeIfAbsent(layer, DockerImageLayersTabInstallSelectionListenerClosure1x1x1(this))
          // Until analysis has been flagged, the right pane keeps the "need analyze" link
          // installed in createComponent.
          if (myAnalyzingWasPerformed) {
            // The empty-layer notice is not cached; a new panel is built on every selection of
            // such a layer.
            if (layer.content.isEmpty()) {
              myHorizontalSplitter.secondComponent = emptyPanel(JBUI.insets(1, 0, 1, 1)) { r ->
                r.text = DockerBundle.message("DockerImageLayersTab.status.empty.layer")
              }
            } else {
              myHorizontalSplitter.secondComponent = myFileTreeComponentsCache.computeIfAbsent(layer, DockerImageLayersTabInstallSelectionListenerClosure1x1x3(this))
            }
          }
        }
      }
    }
  }

  /**
   * Clicking the link launches analyzeStatusTextInBackground in the runtime's coroutine context
   * and passes along the same StatusText.
   */
  internal fun configureAnalyzeStatusText(statusText: StatusText, runtime: DockerImageRuntime) {
    val textAttributes = SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
    statusText.setText(
      DockerBundle.message("DockerImageLayersTab.status.need.analyze"),
      textAttributes) {
      runtime.context.launch { analyzeStatusTextInBackground(runtime, statusText) }
    }
  }

  private class CommandComponent(command: String, project: Project) : JPanel(
    MigLayout(LC().insets("0").gridGap("0", "0").noVisualPadding())) {
    /**
     * A blank command falls back to the plain label, which renders the italic "missing"
     * placeholder via normalizeEmpty. Otherwise a bold caption is shown beside an editor field
     * given the language found by the ID "Dockerfile".
     */
    init {
      if (command.isBlank()) {
        add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.command"), command))
      } else {
        val label = Label("<html><b>${DockerBundle.message("DockerImageLayersTab.element.command")}: </b></html>")
        add(label, "flowy, top, gaptop 1.7")
        val language = Language.findLanguageByID("Dockerfile")
        add(CommandComponentTextField(project, command, language).withTreeBackground(), CC().grow().push().span())
      }
    }
  }

  companion object {

    /**
     * A getter rather than a stored value, so each access reads the current tree background.
     */
    private val backgroundColor: Color
      get() = UIUtil.getTreeBackground()

    /**
     * Builds a bordered panel whose empty-state text is set up by the caller's lambda.
     */
    private fun emptyPanel(borderInsets: Insets, configureText: (StatusText) -> Unit): JPanel {
      return JBPanelWithEmptyText().withBorder(borderInsets)
        .withBackground(backgroundColor).apply {
          emptyText.also { configureText(it) }
        }
    }

    private fun detailsElement(@Nls suffix: String, @NlsSafe value: String): JLabel {
      val text = "<html><b>$suffix: </b><span>${normalizeEmpty(value)}</span></html>"
      return Label(text.asNlsSafe())
    }

    /**
     * Stacks id, digest, command, comment, created and size vertically inside a scroll pane; the
     * command is normalized before display.
     */
    internal fun createDetailsPanelFor(layer: Layer, project: Project): JPanel = BorderLayoutPanel().nonOpaque().withoutBorder().also { mainPanel ->
      val viewPanel = ScrollablePanel(VerticalFlowLayout(0, 10, 10, true, false)).withoutBorder().withBackground(
        backgroundColor).nonOpaque()
      val viewPane = JBScrollPane(viewPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED)
        .withBorder(JBUI.insets(0, 1, 1, 0))
      mainPanel.add(viewPane, BorderLayout.CENTER)
      viewPanel.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.id"), layer.id))
      viewPanel.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.digest"), layer.digest))
      viewPanel.add(CommandComponent(normalizeCommand(layer.command), project).withBackground(backgroundColor))
      viewPanel.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.comment"), layer.comment))
      viewPanel.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.created"),
                                   "${layer.createdAt}<i> (${layer.createdSince})</i>").also {
        // An exact string match against the two fixed timestamps; only those values get the
        // reproducible-image tooltip.
        if (layer.createdAt == "1970-01-01T01:00:00+01:00" || layer.createdAt == "1980-01-01T01:00:01+01:00") {
          it.toolTipText = DockerBundle.message("DockerImageLayersTab.reproducible.image.tooltip")
        }
      })
      viewPanel.add(detailsElement(DockerBundle.message("DockerImageLayersTab.element.size"), layer.size))
    }

    /**
     * Wraps the layer's file tree in a toolbar with expand-all, collapse-all, sort, open and
     * download actions. The expand and collapse actions also answer the user's active keymap
     * shortcuts while the tree has focus.
     */
    internal fun createFilesTreeFor(layer: Layer, project: Project, image: DockerImageRuntime): JPanel {
      val filesTree = DockerImageLayerFilesTree(image, layer.filesTree, project)
      val decorator = ToolbarDecorator.createDecorator(filesTree).apply {
        setPanelBorder(JBUI.Borders.customLine(JBColor.border(), 1, 0, 1, 1))
      }
      // The decorator's default actions are turned off before the extra actions are added, so the
      // toolbar holds only the ones below.
      decorator.disableDefaultActions()
      ExpandAllTreeAction(
        DockerBundle.message("DockerDeleteProvider.button.expand.all"),
        null,
        AllIcons.Actions.Expandall,
        filesTree).apply {
        decorator.addExtraAction(this)
        registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("ExpandAll"), filesTree)
      }
      CollapseAllTreeAction(
        DockerBundle.message("DockerDeleteProvider.button.collapse.all"),
        null,
        AllIcons.Actions.Collapseall,
        filesTree).apply {
        decorator.addExtraAction(this)
        registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("CollapseAll"), filesTree)
      }
      decorator.addExtraAction(DockerImageLayersSortByActionGroup(filesTree))
      decorator.addExtraAction(DockerImageLayersOpenFileAction(filesTree, image))
      decorator.addExtraAction(DockerImageLayerDownloadNonOpenableFile(filesTree, image))
      return decorator.createPanel()
    }

    /**
     * nullize(true) treats blank text as null, so an empty or whitespace-only value shows the
     * italic "missing" placeholder.
     */
    private fun normalizeEmpty(text: String) =
      text.nullize(true) ?: "<i>${DockerBundle.message("DockerImageLayersTab.value.missing")}</i>"

    /**
     * Group 1 is a run of digits and the characters + . * | ?, and group 2 is the letter suffix.
     * For example, "12.5MB" splits into "12.5" and "MB".
     */
    private val sizeRegex = """([\d+.*|?]+)([a-zA-Z]+)""".toRegex()

    internal fun humanReadableSizeToBytes(text: String): Long {
      val matcher = sizeRegex.matchEntire(text) ?: throw IllegalArgumentException("Wrong size format")
      val value = matcher.groupValues[1].toDouble()
      val oneKiloBytes = 1024f
      return when (matcher.groupValues[2].lowercase()) {
        "b" -> value.toLong()
        "kb" -> (value * oneKiloBytes).toLong()
        "mb" -> (value * oneKiloBytes.pow(2f)).toLong()
        "gb" -> (value * oneKiloBytes.pow(3f)).toLong()
        else -> throw IllegalArgumentException("Wrong size format")
      }
    }

    /**
     * The order matters: whitespace is collapsed first so the prefixes match. "/bin/sh -c  #(nop)
     * CMD x" becomes "/bin/sh -c #(nop) CMD x", then "#(nop) CMD x", then "CMD x".
     */
    private fun normalizeCommand(text: String) = text.removeExtraSpaces().removePrefix("/bin/sh -c ").removePrefix("#(nop) ")

    /**
     * Any run of spaces, tabs or newlines becomes a single space, so multi-line commands end up on
     * one line.
     */
    internal fun String.removeExtraSpaces(): String = replace(Regex("\\s+"), " ")

    /**
     * The table panel gets a one-pixel border on its right edge only.
     */
    private fun createLayersTablePanel(table: TableView<Layer>): JPanel {
      val decorator = ToolbarDecorator.createDecorator(table).apply {
        setPanelBorder(JBUI.Borders.customLine(JBColor.border(), 0, 1, 0, 0))
      }
      decorator.disableDefaultActions()
      return decorator.createPanel()
    }
  }
}
