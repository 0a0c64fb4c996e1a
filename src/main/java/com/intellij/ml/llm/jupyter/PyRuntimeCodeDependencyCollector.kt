/*
 * Turns a chat attachment that points at a Python name into one extra attachment that describes
 * the runtime table bound to that name. collectDependencies resolves the element inside a read
 * action. getPlace picks the notebook or Python-console route. The matching builder finds the
 * variable among runtime variables, fetches table info through a command executor, and passes it
 * to createChatAttachmentText, which renders column names, types and filtered statistics into a
 * prompt. Failures inside either builder are logged and produce an empty result rather than an
 * exception.
 */
package com.intellij.ml.llm.jupyter

import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.ml.llm.core.chat.context.traverser.CodeDependencyCollector
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.XNamedTreeNode
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.jetbrains.python.actions.PyExecuteInConsole
import com.jetbrains.python.console.PydevConsoleCommunication
import com.jetbrains.python.console.PydevConsoleRunner
import com.jetbrains.python.console.PythonConsoleView
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.scientific.console.PyConsoleRuntimeEnvService
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.completion.JupyterRuntimeEnvService
import org.jetbrains.plugins.notebooks.jupyter.tables.JupyterTableCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.DSTableCommandExecutor
import org.jetbrains.plugins.notebooks.tables.api.DSTableDataType
import org.jetbrains.plugins.notebooks.tables.api.DSTableText
import org.jetbrains.plugins.notebooks.tables.api.getDSTableDataType
import org.jetbrains.plugins.notebooks.tables.api.getTableDataProvider
import org.jetbrains.plugins.notebooks.tables.py.DSFrameAccessorCommandExecutor
import org.jetbrains.plugins.notebooks.tables.ColumnDescriptionStatistics
import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo

class PyRuntimeCodeDependencyCollector : CodeDependencyCollector {

  /**
   * Returns either an empty list or exactly one new attachment, and keeps the depth and type of
   * the incoming one.
   */
  override suspend fun collectDependencies(
    chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition
  ): Collection<ChatAttachmentWithSourcePosition> {
    LOG.info("Collecting dependencies: $chatAttachmentWithSourcePosition")
    // PSI dereferencing, the text of the element and the runtime lookups all run under this read
    // lock; a null result means no attachment is produced.
    val dataframeVariable: String? = readAction {
      val psiElementId = chatAttachmentWithSourcePosition.psiElementPointer
      // Any other pointer skips everything below and yields null, so an attachment built with
      // EmptyPointer, like the one returned here, gives no further dependencies if it is collected
      // again.
      if (psiElementId !is EmptyPointer) {
        val psiElement = psiElementId.dereference()?.originalElement
        if (psiElement == null) {
          val reference = psiElementId.dereference()
          LOG.warn("Error collecting dependencies: can't find PSI element. Reference: $reference ")
          return@readAction null
        }

        val place = getPlace(psiElement)
        if (place == null) {
          LOG.warn("Error collecting dependencies: can't find PSI element place. PSI element: $psiElement")
          return@readAction null
        }

        // Explicit throws in the builders are all RuntimeException, as are failed first() lookups,
        // failed casts and failed !! checks, so each of these is logged here. Checked exceptions
        // still propagate.
        return@readAction try {
          when (place) {
            Place.JUPYTER -> createJupyterText(psiElement)
            Place.PYTHON_CONSOLE -> createPythonText(psiElement)
          }
        }
        catch (e: RuntimeException) {
          LOG.warn("Error with attachment text retrieval", e)
          null
        }
      }
      return@readAction null
    }

    if (dataframeVariable == null) {
      return emptyList()
    }
    // The element text is the only payload; the new attachment carries no source element.
    return listOf(
      ChatAttachmentWithSourcePosition(
        EmptyPointer,
        ChatAttachment("runtime dataframe data", dataframeVariable, ChatAttachment.Kind.Visible),
        chatAttachmentWithSourcePosition.depth,
        chatAttachmentWithSourcePosition.type)
    )
  }

  /**
   * The notebook check runs first, so an element whose file is both a notebook file and a PyFile
   * is treated as JUPYTER.
   */
  internal fun getPlace(psiElement: PsiElement): Place? {
    if (psiElement.containingFile?.virtualFile is NotebookVirtualFile) {
      return Place.JUPYTER
    }
    else if (psiElement.containingFile is PyFile) {
      return Place.PYTHON_CONSOLE
    }
    return null
  }

  /**
   * Matches runtime variables whose name equals the element text exactly, so an element reading df
   * only finds a variable named df; qualified or indexed expressions find nothing.
   */
  internal fun createJupyterText(psiElement: PsiElement): String {
    val runtimeEnvService = psiElement.project.service<JupyterRuntimeEnvService>()

    val virtualFile = psiElement.containingFile?.virtualFile ?: throw RuntimeException("No virtual file")
    val backedVirtualFile = BackedNotebookVirtualFile(virtualFile)

    val xVariables = runtimeEnvService.getXValueChildrenList(backedVirtualFile)
    if (xVariables == null) {
      throw RuntimeException("Can't get variables from runtime service")
    }

    // Requires the file to be open: with no editor, first() throws, and a non-text editor fails
    // the cast.
    val editors: Array<Editor> = FileEditorManager.getInstance(psiElement.project).getEditors(psiElement.containingFile.virtualFile).map { (it as TextEditor).editor }.toTypedArray()
    val editor: Editor = editors.first()

    // Collects every index whose name matches; duplicates are kept in runtime order.
    val xValues: List<XValue?> = (0 until xVariables.size()).filter { i -> xVariables.getName(i) == psiElement.text }.map { i ->
      xVariables.getValue(i)
    }
    // createText never returns null, so the first match decides the result or throws. With no
    // match at all, firstNotNullOf throws NoSuchElementException, and a null value fails on !!.
    return xValues.firstNotNullOf { createText(psiElement.project, backedVirtualFile, editor, it!!) }
  }

  /**
   * Accepts only PyDebugValue objects whose table data type is recognized, then asks the provider
   * for table info by name and value text, with a null value passed as an empty string.
   */
  private fun createText(project: Project, virtualFile: BackedNotebookVirtualFile, editor: Editor, xvalue: XValue): String {
    if (xvalue !is PyDebugValue) {
      throw RuntimeException("Value is not PyDebugValue")
    }

    val tableType = getDSTableDataType(xvalue)
    if (tableType == null) {
      throw RuntimeException("Can't get table data type")
    }

    val tableInfoProvider = getTableDataProvider(project, tableType, DSTableText("", ""))

    val jupyterTableCommandExecutor: DSTableCommandExecutor = JupyterTableCommandExecutor(project, virtualFile, null, editor, null)

    val tableInfo = tableInfoProvider.getTableInfo(jupyterTableCommandExecutor, xvalue.name, xvalue.value ?: "")

    return createChatAttachmentText(xvalue.name, tableInfo)
  }

  /**
   * Console route: finds the global variable named like the element, then reaches the console's
   * PydevConsoleCommunication through the execution console of the file's descriptor to run table
   * commands.
   */
  internal fun createPythonText(psiElement: PsiElement): String {
    val runtimeEnvService = psiElement.project.service<PyConsoleRuntimeEnvService>()

    val virtualFile = psiElement.containingFile?.virtualFile ?: throw RuntimeException("No virtual file")

    val globalXVariables = runtimeEnvService.getGlobalPythonVariables(virtualFile, psiElement.project)
    if (globalXVariables == null) {
      throw RuntimeException("Can't retrieve Python variable")
    }

    // first throws NoSuchElementException when no named node matches; that failure is caught in
    // collectDependencies.
    val pythonVariable = globalXVariables.filterIsInstance<XValueNode>().filterIsInstance<XNamedTreeNode>().first { it.name == psiElement.text }

    val first = PyExecuteInConsole.getCustomDescriptor(psiElement.project, virtualFile).first

    val psiExecutionConsole = first?.executionConsole
    val pydevConsoleView: PythonConsoleView = if (psiExecutionConsole is PythonConsoleView) psiExecutionConsole else throw RuntimeException("Can't get Python console view")
    val copyableUserData = pydevConsoleView.file.getCopyableUserData(PydevConsoleRunner.CONSOLE_COMMUNICATION_KEY)
    val pydevConsoleCommunication: PydevConsoleCommunication = if (copyableUserData is PydevConsoleCommunication) copyableUserData else throw RuntimeException("No command executor")

    // An unchecked cast: if the communication object is not a PyFrameAccessor, a
    // ClassCastException is thrown.
    val pyFrameAccessor = pydevConsoleCommunication as PyFrameAccessor
    val dsTableCommandExecutor: DSTableCommandExecutor = DSFrameAccessorCommandExecutor(pyFrameAccessor)
    // The table kind is guessed from the type shown for the variable's value
    val tableDescription = (pythonVariable as XValueNodeImpl).valuePresentation?.type
    // Example: a type of Series goes to PANDAS_SERIES and ndarray goes to NUMPY_ARRAY, while
    // DataFrame, list or a missing type all fall through to PANDAS_DATA_FRAME.
    val tableType = when {
      tableDescription?.startsWith("Series") == true -> DSTableDataType.PANDAS_SERIES
      tableDescription?.startsWith("ndarray") == true -> DSTableDataType.NUMPY_ARRAY
      else -> DSTableDataType.PANDAS_DATA_FRAME
    }

    val tableVariable = (pythonVariable as XValueNodeImpl).name ?: throw RuntimeException("Can't retrieve Python variable name")
    val tableDataProvider = getTableDataProvider(psiElement.project, tableType, DSTableText("", ""))
    // Unlike the notebook route, no value text is passed here, only the variable name.
    val tableInfo = tableDataProvider.getTableInfo(dsTableCommandExecutor, tableVariable, "")

    return createChatAttachmentText(tableVariable, tableInfo)
  }

  companion object {
    internal val LOG = Logger.getInstance(PyRuntimeCodeDependencyCollector::class.toString())
  }
}

/**
 * Names are paired with types by zip, so surplus entries on either side are dropped. With names
 * ["a", ""] and types ["int64", "object"], the lines read "a of type int64" and "column without
 * name of type object". When statistics exist, each line gains ". Count: 3, Mean: 2.0", zipped by
 * column position.
 */
fun createChatAttachmentText(tableVariable: String,
                             tableInfo: DSDataFrameInfo): String {
  val columnData: List<String> = tableInfo.columnNames.map { it.ifEmpty { "column without name" } }.zip(tableInfo.columnTypes).map { "${it.first} of type ${it.second}" }
  val columnDataWithStats: String = tableInfo.columnsDescribeInfo?.let {
    val columnStatistics = filter(it).map { describeInfo ->
      describeInfo.columnStatistics.joinToString { statistics -> "${statistics.statisticsName}: ${statistics.statisticsValue}" }
    }
    columnData.zip(columnStatistics).joinToString("\n") { "${it.first}. ${it.second}" }
  } ?: columnData.joinToString("\n")
  // A missing table type leaves both name parts empty, so the header shows just "." before the
  // dimensions; dim is rendered with its string form.
  val prompt = "`$tableVariable` points to DataFrame of type: ${tableInfo.tableType?.typeDataWithDocumentation?.frameworkName ?: ""}.${tableInfo.tableType?.typeDataWithDocumentation?.shortName ?: ""} with dimensions ${tableInfo.dim}.\n" +
               "Please make a succinct description of the data and highlight the most important things.\n" +
               "Use $tableVariable variable name for all code snippets for working with this DataFrame.\n" +
               "Do not suggest using `describe`, point out that column statistics is available in table header instead.\n" +
               "Do not use `print` statement when creating a code snippets, just output variable name in a separate line, e.g. use \n" +
               "```\n" +
               "$tableVariable.dropna()\n" +
               "$tableVariable\n" +
               "```\n" +
               "instead of `print($tableVariable.dropna())`.\n\n" +
               "DataFrame has the following columns:\n" +
               columnDataWithStats
  return prompt
}


// keeps only the basic statistics and a non-zero "Missing" count for each column
private fun filter(columnDescriptionStatistics: List<ColumnDescriptionStatistics>): List<ColumnDescriptionStatistics> =
  columnDescriptionStatistics.map {
    // The test compares text, so a Missing value written as "0.0" is kept while "0" is dropped.
    // Order is preserved and one result is made per input column, so the zip in
    // createChatAttachmentText stays aligned.
    ColumnDescriptionStatistics(it.columnStatistics.filter { statisticsValue ->
      (statisticsValue.statisticsName == "Missing" && statisticsValue.statisticsValue != "0") || statisticsValue.statisticsName in setOf(
        "Count", "Mean", "Std. Deviation", "Min", "Max")
    })
  }.toList()
