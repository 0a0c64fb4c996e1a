/*
 * Builds a split view that shows a generated script beside the sources named in its source map,
 * and highlights the ranges that map to each other. Caret moves in the generated editor,
 * Shift-held mouse moves over it, and caret moves in any source editor each record a pending
 * position through scheduleHighlight. A 100 ms alarm then runs highlightSource or
 * highlightGenerated for the most recent position. A source combo box in the right pane creates
 * each source editor on first use and highlights where the chosen source's navigation element
 * lands in the generated file. Both highlight paths read the list model that createMainComponent
 * builds, and every highlighter they add is tracked so that the next highlight removes it first.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.ide.browsers.BrowserFamily
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.JBSplitter
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import com.intellij.util.SingleAlarm
import com.intellij.util.Url
import com.intellij.util.containers.MultiMap
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import java.awt.BorderLayout
import java.awt.Font
import java.awt.event.ItemEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.MappingList
import org.jetbrains.debugger.sourcemap.MappingsProcessorInLine
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * When sourceFileFinder is null, the inner SourceFileFinderImpl is used instead. Every editor this
 * class creates is registered with disposable, so all of them are released together with it.
 */
class SourceMapInspector(private val map: SourceMap, generatedFile: VirtualFile, private val project: Project, private val disposable: Disposable, sourceFileFinder: SourceFileFinder?) {
  internal var generatedTextEditor: TextEditor
  val generatedEditor: EditorEx
  /**
   * The combo box sits at child index 0 and the shown source editor at index 1. That is why the
   * code swaps editors by removing and inserting at index 1.
   */
  private var rightPanel: JPanel? = null
  private val alarm: SingleAlarm

  /**
   * This is the pending position that either the alarm or the ancestor listener consumes. When
   * positionToSelectIsSource is true, the position lies in a source editor and leads to
   * highlightGenerated; otherwise it lies in the generated editor and leads to highlightSource.
   */
  private var positionToSelect: LogicalPosition? = null
  private var positionToSelectIsSource = false

  private var editorListModel: CollectionComboBoxModel<EditorListItem>? = null

  /**
   * Highlighters are grouped by the markup model that owns them, so removeHighlighters can remove
   * each one from the right editor.
   */
  private val currentHighlighters = MultiMap<MarkupModel, RangeHighlighter>()

  private val sourceFileFinder = sourceFileFinder ?: SourceFileFinderImpl()

  init {
    generatedTextEditor = TextEditorProvider.getInstance().createEditor(this.project, generatedFile) as TextEditor
    generatedEditor = generatedTextEditor.editor as EditorEx
    Disposer.register(this.disposable, generatedTextEditor)

    setupEditor(generatedEditor)
    // This header label later shows the mapped source position. highlightSource reuses it, or
    // creates it if the header was replaced.
    generatedEditor.headerComponent = JLabel("0:0", SwingConstants.RIGHT)
    SourceMapVisualizer.addMarkersToGeneratedFile(map, generatedEditor.markupModel)

    // The task clears positionToSelect before dispatching, so the ancestor listener cannot replay
    // the same position. Binding the alarm to disposable stops it together with the editors.
    alarm = SingleAlarm({
      positionToSelect?.let {
        positionToSelect = null
        if (positionToSelectIsSource) {
          highlightGenerated(it)
        }
        else {
          highlightSource(it)
        }
      }
    }, 100, this.disposable)

    generatedEditor.addEditorMouseMotionListener(object : EditorMouseMotionListener {
      override fun mouseMoved(e: EditorMouseEvent) {
        // Requiring Shift means plain hovering does not move the highlight.
        if (e.mouseEvent.isShiftDown) {
          scheduleHighlight(e.editor.xyToLogicalPosition(e.mouseEvent.point), false)
        }
      }
    })

    generatedEditor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(e: CaretEvent) {
        scheduleHighlight(e.newPosition, false)
      }
    })
  }

  /**
   * Only the latest call counts: each call overwrites the pending position, and cancelAndRequest
   * restarts the 100 ms delay. Rapid caret moves therefore produce a single highlight for the last
   * position.
   */
  private fun scheduleHighlight(position: LogicalPosition, positionToSelectIsSource: Boolean) {
    this.positionToSelect = position
    this.positionToSelectIsSource = positionToSelectIsSource
    alarm.cancelAndRequest()
  }

  inner class SourceFileFinderImpl : SourceFileFinder {
    private val userDataHolder = UserDataHolderBase()

    /**
     * The lookup tries content embedded in the map first, then getSourceFile. If both fail, it
     * asks the first JavaScript debug process whose browser is in the Chrome family. A stopped
     * session counts as having no browser, and the method returns null when nothing matches.
     */
    override fun find(source: Url): VirtualFile? {
      val file = createSourceFromProvidedContent(map, source, userDataHolder) ?: getSourceFile(source)
      if (file != null) {
        return file
      }

      for (debugProcess in XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess::class.java)) {
        val browser = if (debugProcess.session.isStopped) null else debugProcess.connection.browser
        if (BrowserFamily.CHROME == browser?.family) {
          return debugProcess.findFileOrAny(source)
        }
      }
      return null
    }
  }

  /**
   * One item is built per map source, in map order, so an item's list index equals its source
   * index; highlightSource depends on this when it calls getElementAt. Unresolved sources use
   * italics, project content outside libraries uses bold, and all others use the plain list font.
   * For example, with sources [a.ts, b.ts] and selectedSourceUrl equal to b.ts, selectedIndex
   * becomes 1; with no match it stays -1.
   */
  fun createMainComponent(selectedSourceUrl: Url?): JComponent {
    val editors = ArrayList<EditorListItem>()
    val sources = map.sources
    val fileIndex = ProjectRootManager.getInstance(project).fileIndex
    var selectedIndex = -1
    for (i in sources.indices) {
      val url = sources[i]
      val file = sourceFileFinder.find(url)
      val font = when {
        file == null -> UIUtil.getListFont().deriveFont(Font.ITALIC)
        fileIndex.isInContent(file) && !fileIndex.isInLibrary(file) -> UIUtil.getListFont().deriveFont(Font.BOLD)
        else -> UIUtil.getListFont()
      }
      // Unresolved sources show their decoded URL, because they have no file title.
      editors.add(EditorListItem(i, file, font, if (file == null) url.toDecodedForm() else getFileTitle(file)))
      if (selectedIndex == -1 && selectedSourceUrl != null && selectedSourceUrl == url) {
        selectedIndex = i
      }
    }

    editorListModel = CollectionComboBoxModel(editors)

    val comboBox = ComboBox(editorListModel!!, 100)
    val search = object : ComboboxSpeedSearch(comboBox, null) {
      // Speed search matches on the same title that the renderer displays.
      override fun getElementText(element: Any?): String? = (element as? EditorListItem)?.title
    }
    search.setupListeners()

    comboBox.renderer = SimpleListCellRenderer.create { label: JBLabel, value: EditorListItem?, _: Int ->
      if (value != null) {
        label.text = value.title
        label.font = value.font
      }
    }
    comboBox.addItemListener { e ->
      if (e.stateChange != ItemEvent.SELECTED) return@addItemListener
      val selectedItem = e.item as? EditorListItem ?: return@addItemListener

      if (rightPanel!!.componentCount > 1) {
        rightPanel!!.remove(1)
      }

      // The editor is created once per item and reused on later selections.
      if (selectedItem.editor == null && selectedItem.file != null) {
        selectedItem.editor = createSourceEditor(selectedItem.file!!)
      }

      if (selectedItem.editor != null) {
        rightPanel!!.add(selectedItem.editor!!.component, BorderLayout.CENTER, 1)
      }

      val sourcePosition: LogicalPosition
      if (selectedItem.file == null) {
        // source could not be resolved to a file, e.g. a 'webpack:///' source
        sourcePosition = LogicalPosition(0, 0)
      }
      else {
        // The first extension that returns a non-null element wins, and the file's own navigation
        // element is the fallback. For example, offset 25 on a line that starts at offset 20
        // becomes column 5.
        val sourceFile = PsiManager.getInstance(project).findFile(selectedItem.file!!)!!
        var sourceElement: PsiElement? = null
        for (provider in JavaScriptDebugAware.EP_NAME.extensions) {
          sourceElement = provider.getNavigationElementForSourcemapInspector(sourceFile)
          if (sourceElement != null) {
            break
          }
        }
        if (sourceElement == null) {
          sourceElement = sourceFile.navigationElement
        }
        val offset = sourceElement!!.textOffset
        // The editor is non-null here, because a non-null file caused it to be created just above.
        val document = selectedItem.editor!!.document
        val line = document.getLineNumber(offset)
        sourcePosition = LogicalPosition(line, offset - document.getLineStartOffset(line))
      }

      // The first selection fires from the selectedIndex assignment below, before rightPanel has a
      // parent. That is why this branch can only store the position for ancestorAdded.
      if (rightPanel!!.parent != null) {
        rightPanel!!.revalidate()
        rightPanel!!.repaint()

        // highlightGenerated can be called only when source editor added
        highlightGenerated(sourcePosition)
      }
      else {
        // panel is not attached yet, the position is applied once it is shown
        positionToSelect = sourcePosition
        positionToSelectIsSource = true
      }
    }

    // rightPanel must be assigned before selectedIndex is set, because the item listener
    // dereferences it.
    rightPanel = JPanel(BorderLayout())
    rightPanel!!.add(comboBox, BorderLayout.PAGE_START)
    comboBox.selectedIndex = selectedIndex

    val splitter = JBSplitter()
    // The key lets the split proportion persist between openings.
    splitter.splitterProportionKey = "SourceMapInspector.splitter"
    splitter.firstComponent = generatedEditor.component
    splitter.secondComponent = rightPanel
    generatedEditor.component.addAncestorListener(object : AncestorListener {
      override fun ancestorAdded(event: AncestorEvent) {
        // Only a pending position from the source side is consumed here; a generated-side one is
        // left to the alarm.
        val position = positionToSelect ?: return
        if (positionToSelectIsSource) {
          positionToSelect = null
          highlightGenerated(position)
        }
      }

      override fun ancestorRemoved(event: AncestorEvent) {
      }

      override fun ancestorMoved(event: AncestorEvent) {
      }
    })
    return splitter
  }

  /**
   * Caret moves in a source editor schedule a highlight with positionToSelectIsSource true, so the
   * highlight goes from source to generated.
   */
  private fun createSourceEditor(virtualFile: VirtualFile): EditorEx {
    val sourceTextEditor = TextEditorProvider.getInstance().createEditor(project, virtualFile) as TextEditor
    val sourceEditor = sourceTextEditor.editor as EditorEx
    setupEditor(sourceEditor)

    sourceEditor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(e: CaretEvent) {
        scheduleHighlight(e.newPosition, true)
      }
    })

    Disposer.register(disposable, sourceTextEditor)
    return sourceEditor
  }

  /**
   * The method looks up the mapping at sourcePosition in the selected source's mapping list and
   * returns quietly if there is none. Otherwise it marks that mapping in the source editor and
   * walks the entries on the same source line. For example, with the current mapping at column 4
   * and the next at column 10, the entries at columns 4 and 7 have their generated ranges
   * highlighted, the one at 2 is skipped, and the one at 10 ends the walk. With no next mapping,
   * the walk runs to the end of the line.
   */
  private fun highlightGenerated(sourcePosition: LogicalPosition) {
    removeHighlighters()

    val model = editorListModel!!
    val item = model.selected!!
    val mappings = map.findSourceMappings(item.sourceIndex) as MappingList

    val currentMappingForSource = mappings.indexOf(sourcePosition.line, sourcePosition.column)
    if (currentMappingForSource == -1) {
      return
    }

    val currentMapping = mappings.get(sourcePosition.line, sourcePosition.column)!!
    item.editor?.let { addSelectedHighlighter(it, currentMapping, mappings) }
    val nextMapping = mappings.getNextOnTheSameLine(currentMappingForSource)
    mappings.processMappingsInLine(currentMapping.sourceLine, object : MappingsProcessorInLine {
      override fun process(entry: MappingEntry, nextEntry: MappingEntry?): Boolean {
        // highlight generated ranges of the source entries from the current mapping up to the next one
        if (entry.sourceColumn < currentMapping.sourceColumn) {
          return true
        }
        if (nextMapping != null && entry.sourceColumn >= nextMapping.sourceColumn) {
          return false
        }
        addSelectedHighlighter(generatedEditor, entry, map.generatedMappings as MappingList)
        return true
      }
    })
    generatedEditor.scrollingModel.scrollTo(LogicalPosition(currentMapping.generatedLine, currentMapping.generatedColumn), ScrollType.CENTER)
  }

  /**
   * Highlighters that are no longer valid are skipped, not removed a second time. The map is
   * cleared afterwards either way.
   */
  private fun removeHighlighters() {
    if (currentHighlighters.isEmpty) {
      return
    }

    for (markupModel in currentHighlighters.keySet()) {
      for (highlighter in currentHighlighters.get(markupModel)) {
        if (highlighter.isValid) {
          markupModel.removeHighlighter(highlighter)
        }
      }
    }
    currentHighlighters.clear()
  }

  /**
   * Line and column are read through the given mapping list, so the same entry yields source or
   * generated coordinates depending on which list is passed.
   */
  private fun addSelectedHighlighter(editor: Editor, mapping: MappingEntry, mappings: MappingList) {
    val lineStartOffset = editor.document.getLineStartOffset(mappings.getLine(mapping))
    val markupModel = editor.markupModel
    val startOffset = lineStartOffset + mappings.getColumn(mapping)
    val endOffset = mappings.getEndOffset(mapping, lineStartOffset, editor.document)
    addSelectedHighlighter(markupModel, startOffset, endOffset)
  }

  /**
   * An empty range adds nothing, and a reversed range throws.
   */
  private fun addSelectedHighlighter(markupModel: MarkupModel, startOffset: Int, endOffset: Int) {
    if (startOffset == endOffset) {
      return
    }
    if (endOffset < startOffset) {
      throw IllegalStateException()
    }

    // Each highlighter is recorded so that the next highlight removes it.
    val highlighter = markupModel.addRangeHighlighter(startOffset, endOffset, 6100, SourceMapVisualizer.SELECTED_MARKER, HighlighterTargetArea.EXACT_RANGE)
    currentHighlighters.putValue(markupModel, highlighter)
  }

  /**
   * The method finds the mapping at generatedPosition, writes its details into the header, then
   * selects, opens and highlights the matching source. If the header holds another component, that
   * component is wrapped in a panel with the label below it.
   */
  private fun highlightSource(generatedPosition: LogicalPosition) {
    removeHighlighters()

    val originalMapping = map.generatedMappings.get(generatedPosition.line, generatedPosition.column)

    var label: JLabel? = null
    generatedEditor.headerComponent.let {
      when (it) {
        is JLabel -> label = it
        null -> {
          label = JLabel("0:0", SwingConstants.RIGHT)
          generatedEditor.headerComponent = label
        }
        else -> {
          val compound = JPanel(BorderLayout())
          compound.add(it, BorderLayout.PAGE_START)
          label = JLabel("0:0", SwingConstants.RIGHT)
          compound.add(label, BorderLayout.PAGE_END)
          generatedEditor.headerComponent = compound
        }
      }
    }

    if (originalMapping == null || originalMapping.source == -1) {
      label!!.text = JSDebuggerBundle.message("js.scripts.visualize.unmapped")
      return
    }

    // For example, the text reads "3:7 foo (10:22)" for source 3:7, name foo and generated 10:22;
    // without a name it reads "3:7 (10:22)".
    label!!.text = "${originalMapping.sourceLine}:${originalMapping.sourceColumn}${originalMapping.name?.let { " $it" } ?: ""} (${originalMapping.generatedLine}:${originalMapping.generatedColumn})"

    val sourceIndex = originalMapping.source
    // This relies on item order matching source indices, as built in createMainComponent.
    val item = editorListModel!!.getElementAt(sourceIndex)
    val sourceFile = item.file
    if (sourceFile == null) {
      // source could not be resolved to a file, e.g. a "webpack:///" source
      return
    }

    var sourceEditor = item.editor
    if (sourceEditor == null) {
      sourceEditor = createSourceEditor(sourceFile)
      item.editor = sourceEditor

      rightPanel!!.add(sourceEditor.component, BorderLayout.CENTER, 1)
      rightPanel!!.revalidate()
      rightPanel!!.repaint()
    }

    editorListModel!!.setSelectedItem(item)

    // The same entry is highlighted in both editors, with coordinates taken from the source
    // mapping list and the generated mapping list respectively.
    addSelectedHighlighter(sourceEditor, originalMapping, map.findSourceMappings(sourceIndex) as MappingList)
    addSelectedHighlighter(generatedEditor, originalMapping, map.generatedMappings as MappingList)

    sourceEditor.scrollingModel.scrollTo(LogicalPosition(originalMapping.sourceLine, originalMapping.sourceColumn), ScrollType.MAKE_VISIBLE)

    // Source-file markers are added only once per editor, guarded by this flag stored on the
    // editor.
    if (EDITOR_MARKED.get(sourceEditor) != true) {
      EDITOR_MARKED.set(sourceEditor, true)
      SourceMapVisualizer.addMarkersToSourceFile(map, sourceEditor.markupModel, map.sources[sourceIndex])
    }
  }

}
