/*
 * Adds an "Explain with AI" inlay to CMake console lines that the CMake output filter reports as
 * messages. Clicking it sends the message, and the CMake source line it links to, to a new AI
 * Assistant chat. The provider returns a filter only for CMake consoles whose profile and tool
 * environment can be resolved. The filter keeps every message in a shared list, and each inlay
 * stores an index into that list. Continuation lines appended later are therefore part of the text
 * sent when the inlay is clicked.
 */
package com.intellij.ml.llm.cpp.cmake

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.execution.filters.ConsoleDependentFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.execution.impl.InlayProvider
import com.intellij.execution.ui.ConsoleView
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.ml.llm.core.chat.session.ChatOrigin
import com.intellij.ml.llm.core.chat.session.ChatSessionHost
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.session.FocusedChatSessionHost
import com.intellij.ml.llm.core.chat.session.SimpleChat
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.cpp.cmake.console.CMakeConsoleViewImpl
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputFilter
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.nio.charset.StandardCharsets
import java.nio.file.Path

private class CMakeConsoleLLMHelpProvider: ConsoleDependentFilterProvider() {
  override fun getDefaultFilters(consoleView: ConsoleView, project: Project, scope: GlobalSearchScope): Array<Filter> {
    if (consoleView !is CMakeConsoleViewImpl)
      return Filter.EMPTY_ARRAY
    // A missing profile, or a profile without an environment, makes the provider return no filters
    // for this console.
    val profileInfo = findProfile(project, consoleView)
    return profileInfo?.environment?.let {
      arrayOf<Filter>(CMakeLLMFilter(project, it))
    } ?: Filter.EMPTY_ARRAY
  }

  /**
   * Uses the profile attached to the console if there is one. Otherwise it looks the profile up by
   * the console's profile name, but only once the workspace is initialized.
   */
  private fun findProfile(project: Project, cmakeConsole: CMakeConsoleViewImpl): CMakeProfileInfo? {
    cmakeConsole.profileInfo?.let {
      return it
    }
    val actualConfigurationName = cmakeConsole.profileName
    val cmakeWorkspace = CMakeWorkspace.getInstance(project)
    return if (cmakeWorkspace.isInitialized) cmakeWorkspace.getCMakeProfileInfoByName(actualConfigurationName) else null
  }


  @Suppress("UnstableApiUsage")
  private class CMakeLLMFilter(val project: Project, environment: CidrToolEnvironment)
    : CMakeOutputFilter(project, environment, Path.of(project.basePath ?: "")) {
    /**
     * Each entry is one message line plus any continuation lines appended to it. Entries are never
     * removed, so the indices held by inlays stay valid for the filter's lifetime.
     */
    val errorMessages = mutableListOf<String>()

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
      // The base filter runs first, so its hyperlink and highlight items can be inspected for both
      // message and non-message lines.
      val result: Filter.Result? = super.applyFilter(line, entireLength)
      return when (getMessageType(line)) {
        null -> {
          val first = result?.resultItems?.firstOrNull()
          // Linked lines that aren't messages themselves continue the last error message
          if (first?.highlighterLayer == 5000 && line.trimIndent().isNotEmpty() && errorMessages.isNotEmpty()) {
            // Continuation text is concatenated with no separator onto the most recent message.
            errorMessages[errorMessages.size - 1] += line
          }
          // Returning null drops the base filter's links and highlights for every line that is not
          // a message.
          null
        }
        else -> {
          errorMessages.add(line)
          // The inlay item covers the last character before lineEnd. For example, entireLength 40
          // gives lineEnd 39 and an item range of 38 to 39.
          val lineEnd = entireLength - 1
          val first = result?.resultItems?.firstOrNull()
          val inlayRenderer = CMakeLLMInlayResult(project,
                                                  this,
                                                  errorMessages.size - 1,
                                                  first?.hyperlinkInfo,
                                                  lineEnd - 1,
                                                  lineEnd)
          // The base result is replaced here; only its first item's hyperlink survives, kept
          // inside the inlay for extractLine.
          Filter.Result(listOf(inlayRenderer, Filter.ResultItem(0, 0, null)))
        }
      }
    }

    /**
     * Overridden empty so the base class's dimming is skipped.
     */
    override fun dimHighlighting() {
      // Do not dim
    }
  }

  @Suppress("UnstableApiUsage")
  private class CMakeLLMInlayResult(
    val project: Project,
    val llmFilter: CMakeLLMFilter,
    val errorIndex: Int,
    val hlInfo: HyperlinkInfo?,
    highlightStartOffset: Int, highlightEndOffset: Int
  ) : Filter.ResultItem(highlightStartOffset, highlightEndOffset, null), InlayProvider {
    /**
     * The non-null assertion throws if the console supplies no editor.
     */
    override fun createInlayRenderer(editor: Editor?): EditorCustomElementRenderer {
      val factory = PresentationFactory(editor!!)
      val presentation = factory.referenceOnHover(
        factory.roundWithBackground(factory.smallText("Explain with AI"))) { _, _ ->
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("AIAssistant") ?: return@referenceOnHover
        // The message is read at click time, so it includes every continuation line appended so
        // far.
        val errorMessage = llmFilter.errorMessages[errorIndex]
        val cmakeLine = extractLine(hlInfo).trim()
        // The session is created inside the coroutine, focused on the EDT, and only then sent the
        // instruction.
        toolWindow.activate {
          AIAssistantServiceScope.getScope(project).launch {
            val session = project.service<ChatSessionHost>()
              .createChatSession(
                ChatCreationContext(ChatOrigin.CustomIntention, ChatSessionStorage.SourceAction.EXPLAIN_CODE_INTENTION)
              )
            withContext(Dispatchers.EDT) {
              project.service<FocusedChatSessionHost>().focusChatSession(session)
            }
            val text = getInstruction(errorMessage, cmakeLine)
            session.send(
              project,
              text,
              SimpleChat,
            )
          }
        }
      }
      return PresentationRenderer(presentation)
    }

    /**
     * Reads the linked file as UTF-8 and turns CRLF and CR into LF before converting the
     * descriptor offset to a line index. It returns an empty string when the link is not a file
     * link, or when the file, offset or line is unavailable or out of range.
     */
    private fun extractLine(hyperlinkInfo: HyperlinkInfo?): String {
      if (hyperlinkInfo !is OpenFileHyperlinkInfo)
        return ""
      val descriptor = hyperlinkInfo.descriptor
      descriptor?.file?.inputStream?.let { inputStream ->
        descriptor.offset?.let { offset ->
          val cmakeText: String = inputStream.bufferedReader(charset = StandardCharsets.UTF_8)
            .use { it.readText() }
            .replace("\r\n", "\n")
            .replace("\r", "\n")
          val line = StringUtil.offsetToLineNumber(cmakeText, offset)
          if (line >= 0) {
            val lines = StringUtil.splitByLines(cmakeText, false)
            if (lines.size > line)
              return lines[line]
          }
        }
      }
      return ""
    }

    /**
     * The CMake line block is appended only when extractLine found a line.
     */
    private fun getInstruction(errorMessage: String, cmakeLine: String): String =
      "Explain the CMake error message and give me single most probable fix for it:\n```\n" + errorMessage + "\n```" +
      if (cmakeLine.isEmpty()) ""
      else "\nThe corresponding CMake line is:\n```\n" + cmakeLine + "\n```"

  }
}
