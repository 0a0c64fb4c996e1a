/*
 * Shows container log output in a console whose lines begin with a 30-character UTC timestamp, and
 * uses editor folding to hide those timestamps and to hide or group lines from earlier sessions.
 * Every folding pass enters through updateFoldings. When previous sessions are shown, the whole
 * document is rescanned and runs of old lines whose timestamps match under the chosen
 * FoldingPolicy collapse behind a date placeholder. Otherwise only the updated line range is
 * scanned, and each old line is folded away with its line break. A line counts as old when its
 * timestamp text sorts at or before oldSessionEndDate as a string, and a settings listener
 * refreshes the folding flag and refolds.
 */
package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.DockerConsoleSettings
import com.intellij.docker.ui.utils.withBorder
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.FoldingModelEx
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.min
import org.jetbrains.annotations.Nls

class DockerLogConsoleView(project: Project) : ConsoleViewImpl(project, false) {
  private val myConsoleSettings = DockerConsoleSettings.getInstance()

  /**
   * Controls the toolbar group's visibility and is read in its update, which runs on a background
   * thread, so the field is volatile.
   */
  @Volatile
  private var myShowFoldingActionGroup = myConsoleSettings.enableFoldingForLogConsole

  @Volatile
  internal var myShowTimestamps = false

  @Volatile
  internal var myShowPreviousSessions = false

  /**
   * Grouping granularity for old-session runs when previous sessions are shown; NONE folds no runs
   * and only hides timestamps.
   */
  @Volatile
  internal var mySelectedFoldingPolicy: FoldingPolicy = FoldingPolicy.MINUTES

  var oldSessionEndDate: ZonedDateTime? = null
    set(value) {
      // Stores the value one nanosecond later, so a line stamped exactly at the assigned instant
      // still compares at or before it; showOldSessionLines subtracts the nanosecond again to
      // recognise that exact last line.
      field = value?.plus(1L, ChronoUnit.NANOS)
    }

  init {
    runInEdt {
      // Reading component first makes the console build its editor before the scroll pane is
      // looked up, on the EDT because it touches Swing.
      component
      (editor as? EditorEx)?.scrollPane?.let { scrollPane ->
        scrollPane.withBorder(JBUI.insetsRight(1))
      }
    }
    // Connecting with this view as the Disposable ends the subscription when the console is
    // disposed.
    ApplicationManager.getApplication().messageBus.connect(this)
      .subscribe(
        DockerConsoleSettings.SettingsChangeListener.TOPIC,
        DockerConsoleSettings.SettingsChangeListener {
          myShowFoldingActionGroup = myConsoleSettings.enableFoldingForLogConsole
          // Refolds at once, so toggling folding in settings takes effect without waiting for new
          // output.
          foldImmediately()
        }
      )
  }

  override fun createConsoleActions(): Array<AnAction> {
    val consoleFoldingAction = object : ActionGroup(DockerBundle.message("DockerLogConsoleView.folding.action.title"), true) {
      init {
        templatePresentation.icon = AllIcons.General.InspectionsEye
      }

      override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = myShowFoldingActionGroup
      }

      // Updating on a background thread is enough because update only reads a volatile field.
      override fun getActionUpdateThread() = ActionUpdateThread.BGT

      override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // Each child action gets this view and its localized label.
        return arrayOf(
          DockerLogConsoleViewCreateConsoleActionsGroupGetChildrenClosure1x1(this@DockerLogConsoleView, DockerBundle.message("DockerLogConsoleView.checkbox.show.previous.sessions.lines")),
          DockerLogConsoleViewCreateConsoleActionsGroupGetChildrenClosure1x2(this@DockerLogConsoleView, DockerBundle.message("DockerLogConsoleView.checkbox.show.timestamps")),
          DockerLogConsoleViewCreateConsoleActionsGroupGetChildrenClosure1x3(this@DockerLogConsoleView, DockerBundle.message("DockerLogConsoleView.label.folding.for.previous.sessions.lines.by"))
        )
      }
    }
    // The folding group leads the toolbar, separated from the console's standard actions.
    return arrayOf(consoleFoldingAction, Separator()) + super.createConsoleActions()
  }

  override fun updateFoldings(startLine: Int, endLine: Int) {
    super.updateFoldings(startLine, endLine)
    // With folding disabled in settings, only the base console folding runs.
    if (!myConsoleSettings.enableFoldingForLogConsole) return
    val document = editor.document
    val foldingModel = editor.foldingModel as? FoldingModelEx ?: return
    // Batching applies the many region additions as one folding update.
    foldingModel.runBatchFoldingOperation {
      // Showing previous sessions rescans the whole document and ignores the given range, because
      // runs can span lines outside it.
      if (myShowPreviousSessions) {
        showOldSessionLines(foldingModel = foldingModel, document = document)
      }
      else {
        hideOldSessionLines(foldingModel = foldingModel, startLine = startLine, endLine = endLine, document = document)
      }
    }
  }

  // Folds runs of old-session lines whose timestamps match under the selected policy
  private fun showOldSessionLines(foldingModel: FoldingModelEx, document: Document) {
    val foldingPolicy = mySelectedFoldingPolicy
    // Start line of the current run, and end offset of its last matching line; the second stays
    // null while the run holds only its first line.
    var lastMatchAtOffset: LineInfo? = null
    var lastMatchedAtLineEndOffset: Int? = null
    for (line in 0 until document.lineCount) {
      // Lines without a leading timestamp neither extend nor close a run.
      val lineInfo = lineInfoFor(document, line) ?: continue
      hideTimestampsIfNeeded(foldingModel, lineInfo)
      // Lexical comparison sorts chronologically because both sides use the same fixed-width ISO
      // form; newer lines are skipped without closing the run.
      if (foldingPolicy != FoldingPolicy.NONE && oldSessionEndDate != null &&
          lineInfo.timestampText <= oldSessionEndDate.toString()) {
        if (lastMatchAtOffset == null) {
          lastMatchAtOffset = lineInfo
        }
        else if (lastMatchAtOffset.timestamp != null && lineInfo.timestamp != null) {
          val isLastLine = lineInfo.timestamp == oldSessionEndDate!!.minus(1L, ChronoUnit.NANOS)
          // Example under MINUTES: old lines at 10:00:05, 10:00:40 and 10:01:10. The second
          // extends the run, the third differs in minute, so lines one and two fold behind the
          // first stamp and a new run starts at the third.
          if (foldingPolicy.match(lastMatchAtOffset.timestamp!!, lineInfo.timestamp!!) && !isLastLine) {
            lastMatchedAtLineEndOffset = lineInfo.endOffset
          }
          else {
            if (lastMatchedAtLineEndOffset != null) {
              val endOffset = if (isLastLine) lineInfo.endOffset else lastMatchedAtLineEndOffset
              // On the final old line the fold runs through that line, so it joins the run instead
              // of starting a new one.
              foldingModel.addFoldRegion(lastMatchAtOffset.startOffset, endOffset, lastMatchAtOffset.toPlaceholderText()).collapse()
            }
            else {
              foldingModel.addFoldRegion(lastMatchAtOffset.startOffset, lastMatchAtOffset.endOffset, lastMatchAtOffset.toPlaceholderText()).collapse()
            }
            // After the final old line, no run stays open.
            lastMatchAtOffset = if (isLastLine) null else lineInfo
            lastMatchedAtLineEndOffset = null
          }
        }
      }
    }
    // Closes a run still open when the document ended.
    if (lastMatchAtOffset != null) {
      val endOffset = lastMatchedAtLineEndOffset ?: lastMatchAtOffset.endOffset
      foldingModel.addFoldRegion(lastMatchAtOffset.startOffset, endOffset, lastMatchAtOffset.toPlaceholderText()).collapse()
    }
  }

  private fun hideTimestampsIfNeeded(
    foldingModel: FoldingModelEx,
    info: LineInfo
  ) {
    if (!myShowTimestamps) {
      // Covers the stamp plus the following character, clamped to the text end; a stamp at offset
      // 100 gives the region 100 to 131.
      val endOffset = min(info.startOffset + info.timestampText.length + 1, editor.document.textLength)
      // Repeated passes find the existing region and add no duplicate.
      val oldRegion = foldingModel.getFoldRegion(info.startOffset, endOffset)
      if (oldRegion == null) {
        // The empty placeholder with neverExpands makes the stamp vanish without a clickable
        // marker.
        foldingModel.createFoldRegion(info.startOffset, endOffset, "", null, true)?.apply { isExpanded = false }
      }
    }
  }

  private fun hideOldSessionLines(foldingModel: FoldingModelEx, startLine: Int, endLine: Int, document: Document) {
    // The range is inclusive of endLine.
    for (line in startLine..endLine) {
      val lineInfo = lineInfoFor(document, line) ?: continue
      // The extra offset takes in the line break so no blank line remains, clamped for the last
      // line of the text.
      val fixedEnd = min(lineInfo.endOffset + 1, document.textLength)
      if (oldSessionEndDate != null && lineInfo.timestampText <= oldSessionEndDate.toString()) {
        foldingModel.createFoldRegion(lineInfo.startOffset, fixedEnd, "", null, true).collapse()
      }
      hideTimestampsIfNeeded(foldingModel, lineInfo)
    }
  }

  internal companion object {
    private fun thenCheck(
      self: (ZonedDateTime, ZonedDateTime) -> Boolean,
      next: (ZonedDateTime, ZonedDateTime) -> Boolean
    ): (ZonedDateTime, ZonedDateTime) -> Boolean {
      // Wraps self and next into one predicate, from which each finer check below is built on the
      // coarser one.
      return DockerLogConsoleViewCompanionThenCheckClosure(self, next)
    }

    /**
     * Uses HH, the 24-hour clock, so 13:05 and 01:05 produce different placeholders.
     */
    private fun LineInfo.toPlaceholderText(): String =
      DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(timestamp)

    /**
     * Tolerates the null the folding model returns when it rejects a region.
     */
    private fun FoldRegion?.collapse() {
      this?.isExpanded = false
    }

    /**
     * Returns null for a line without a recognised leading stamp, and such lines are never folded.
     */
    private fun lineInfoFor(document: Document, line: Int): LineInfo? {
      val startOffset = document.getLineStartOffset(line)
      val endOffset = document.getLineEndOffset(line)
      val text = getLineText(document, line)
      val timestampText = extractTimestampText(text) ?: return null
      return LineInfo(startOffset, endOffset, text, timestampText)
    }

    private fun getLineText(document: Document, line: Int) = EditorHyperlinkSupport.getLineText(document, line, false)

    private fun extractTimestampText(line: String): String? {
      // yyyy-MM-ddTHH:mm:ss.nnnnnnnnnZ
      if (line.length < 30) return null
      val text = line.substring(0, 30)
      val yearText = text.substring(0, 4)
      val startsWithYear = yearText.all { it.isDigit() }
      // Only the first four characters and the thirtieth are checked; a stamp with three fraction
      // digits puts Z at position 24 and is rejected.
      val endsWithZone = text.endsWith("Z")
      return if (startsWithYear && endsWithZone) text else null
    }

    private data class LineInfo(val startOffset: Int, val endOffset: Int, val text: String, val timestampText: String) {
      /**
       * Parsed on first use; a stamp that passed the shape check but fails to parse gives null.
       */
      val timestamp: ZonedDateTime? by lazy {
        runCatching {
          ZonedDateTime.parse(timestampText).truncatedTo(ChronoUnit.NANOS)
        }.getOrNull()
      }
    }

    /**
     * match decides whether a following old line joins the current run, comparing it with the
     * run's first line.
     */
    enum class FoldingPolicy(@Nls val label: String, val match: (ZonedDateTime, ZonedDateTime) -> Boolean) {
      NONE(DockerBundle.message("DockerLogConsoleView.folding.policy.none"), DockerLogConsoleViewCompanionFoldingPolicyClosure),
      SECONDS(DockerBundle.message("DockerLogConsoleView.folding.policy.seconds"), checkSeconds),
      MINUTES(DockerBundle.message("DockerLogConsoleView.folding.policy.minutes"), checkMinutes),
      HOURS(DockerBundle.message("DockerLogConsoleView.folding.policy.hours"), checkHours),
      DAYS(DockerBundle.message("DockerLogConsoleView.folding.policy.days"), checkDays),
      MONTHS(DockerBundle.message("DockerLogConsoleView.folding.policy.months"), checkMonths),
      YEARS(DockerBundle.message("DockerLogConsoleView.folding.policy.years"), checkYears);

      /**
       * Returning the label lets anything that renders an entry through toString show the
       * localized text.
       */
      override fun toString(): String {
        return label
      }
    }

    /**
     * Each check is built from the one declared just above it, and initializers run in declaration
     * order, so these declarations must stay in this order.
     */
    private val checkYears: (ZonedDateTime, ZonedDateTime) -> Boolean = DockerLogConsoleViewCompanionCheckYearsClosure

    private val checkMonths: (ZonedDateTime, ZonedDateTime) -> Boolean =
      thenCheck(checkYears) { date1, date2 ->
        date1.month == date2.month
      }

    private val checkDays: (ZonedDateTime, ZonedDateTime) -> Boolean =
      thenCheck(checkMonths) { date1, date2 ->
        date1.dayOfMonth == date2.dayOfMonth
      }

    private val checkHours: (ZonedDateTime, ZonedDateTime) -> Boolean =
      thenCheck(checkDays) { date1, date2 ->
        date1.hour == date2.hour
      }

    private val checkMinutes: (ZonedDateTime, ZonedDateTime) -> Boolean =
      thenCheck(checkHours) { date1, date2 ->
        date1.minute == date2.minute
      }

    private val checkSeconds: (ZonedDateTime, ZonedDateTime) -> Boolean =
      thenCheck(checkMinutes) { date1, date2 ->
        date1.second == date2.second
      }
  }
}
