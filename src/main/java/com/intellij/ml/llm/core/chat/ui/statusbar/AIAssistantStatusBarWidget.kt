/*
 * Shows the assistant icon in the status bar, switching between active and disabled images. Three
 * state flows (auth, allowed level and quota) are collected in the project's service scope, and
 * each emission hops to the EDT to refresh the icon and any open balloon. A left click opens a
 * balloon whose content is created alongside it. The balloon and its content are set and cleared
 * together, so a new pair is created after each close.
 */
package com.intellij.ml.llm.core.chat.ui.statusbar

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.ml.llm.core.AIAssistantAllowedLevelService
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.quota.QuotaManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.ui.ClickListener
import com.intellij.ui.JBColor
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AIAssistantStatusBarWidget(
  private val project: Project,
) : CustomStatusBarWidget {
  /**
   * Created only in getComponent and cleared on dispose, so updates before or after that are
   * skipped.
   */
  private var icon: JLabel? = null
  /**
   * Non-null only while a balloon is open; showPopup uses it to avoid opening a second one.
   */
  private var balloon: Balloon? = null
  private var balloonContent: AIAssistantStatusBarBalloonContent? = null
  /**
   * Kept so dispose can cancel every collector launched in init.
   */
  private val updateJobs = mutableListOf<Job>()

  companion object {
    const val WIDGET_ID = "AIAssistant"
  }

  init {
    // Refresh the widget on the EDT whenever auth, allowed level or quota state changes
    val uiScope = AIAssistantServiceScope.getScope(project)
    listOf(
      GrazieJbaAuthService.getInstance().authState,
      project.service<AIAssistantAllowedLevelService>().level,
      QuotaManager.getInstance().quotaState,
    ).forEach {
      updateJobs += uiScope.launch {
        // Each emission runs updateState on the EDT because it touches Swing components.
        it.collect { withContext(Dispatchers.EDT) { updateState() } }
      }
    }
  }

  override fun ID(): String = WIDGET_ID

  override fun getComponent(): JComponent {
    icon = JLabel().apply {
      object : ClickListener() {
        override fun onClick(event: MouseEvent, clicks: Int): Boolean {
          if (SwingUtilities.isLeftMouseButton(event)) {
            showPopup()
          }
          // Returns true for every button, so the click counts as handled even when no popup
          // opens.
          return true
        }
      }.installOn(this)
      toolTipText = LLMBundle.message("statusbar.widget.toolTipText")
    }
    // Sets the first icon at once, without waiting for a state emission.
    updateState()
    return icon!!
  }

  override fun dispose() {
    // Stop collecting state changes and drop the label.
    updateJobs.forEach { it.cancel() }
    updateJobs.clear()
    icon = null
    // Closes any open balloon too; disposeBalloon asserts the EDT, so dispose must run there.
    disposeBalloon()
  }

  internal fun updateState() {
    icon?.let {
      it.icon = if (AIAssistantUIUtil.isAssistantActive(project)) MLLlmIcons.AiAssistant else MLLlmIcons.AiAssistantDisabled
    }
    // Lets an open balloon refresh its own view; does nothing when no balloon is shown.
    balloonContent?.onStateUpdated()
  }

  private fun showPopup() {
    // A click while the balloon is open does nothing.
    if (balloon == null) {
      // Passes disposeBalloon so the content can close the balloon itself.
      val content = AIAssistantStatusBarBalloonContent(project, ::disposeBalloon)
      balloonContent = content
      val newBalloon = JBPopupFactory.getInstance()
        .createBalloonBuilder(content.panel)
        .setFillColor(JBColor.PanelBackground)
        .setBorderColor(JBColor.border())
        .setHideOnAction(false)
        .setAnimationCycle(0)
        .setShowCallout(true)
        .createBalloon()
        .also { it.addListener(object : JBPopupListener {
          override fun onClosed(event: LightweightWindowEvent) {
            // Resets the fields on any close, so the next click builds a fresh balloon and
            // content.
            disposeBalloon()
          }
        }) }
      // Anchors the callout at the top centre of the icon, e.g. x = 8 for a 16‑pixel‑wide label;
      // needs getComponent to have run first.
      newBalloon.show(RelativePoint(icon!!, Point(icon!!.width / 2, 0)), Balloon.Position.above)
      balloon = newBalloon
    }
  }

  @RequiresEdt
  internal fun disposeBalloon() {
    ThreadingAssertions.assertEventDispatchThread()
    // Safe to repeat: once the fields are nulled, further calls dispose nothing.
    balloon?.let { Disposer.dispose(it) }
    balloon = null
    balloonContent = null
  }
}
