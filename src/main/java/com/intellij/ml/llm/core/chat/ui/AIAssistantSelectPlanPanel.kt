/*
 * Shows the AI assistant's plan-selection controls and keeps which of them are visible in step
 * with the license state. createButtonsPanel and createBottomPanel put four buttons and one link
 * into lateinit fields. Each control's click starts a log-in, opens a web page or activates a
 * license, and then logs an event. updateState hides all five controls, then shows a subset picked
 * by which license ids exist, whether a trial is available and whether this is a final release.
 * The init block runs it once, then again on the event dispatch thread for each value the license
 * state flow emits in panelScope.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ide.BrowserUtil
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.license.AILicenseManager
import com.intellij.ml.llm.core.statistics.fus.AIAssistantAuthorizationEventLogger
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import javax.swing.JButton
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AIAssistantSelectPlanPanel(project: Project) : AIAssistantActivatePanel(project) {

  private lateinit var btnTrial: JButton

  private lateinit var btnUnlimited: JButton

  private lateinit var btnActivate: JButton

  private lateinit var btnStartUsing: JButton

  private lateinit var alActivate: ActionLink

  init {
    // updateState reads all five lateinit fields, so the build methods must have filled them
    // before this runs, or Kotlin throws UninitializedPropertyAccessException.
    updateState()

    panelScope.launch {
      AILicenseManager.getInstance().licenseState.collect {
        // The switch to the EDT is required because updateState asserts it runs on the event
        // dispatch thread and changes Swing components.
        withContext(Dispatchers.EDT) {
          updateState()
        }
      }
    }
  }

  /**
   * Uses the same trial check as updateState: the trial button when a trial is available,
   * otherwise the unlimited one.
   */
  override fun getDefaultComponent(): JComponent = if (AILicenseManager.isTrialAvailable()) btnTrial else btnUnlimited

  override fun Panel.createButtonsPanel() {
    row {
      btnTrial = button(LLMBundle.message("panel.select.plan.trial")) {
        GrazieJbaAuthService.getInstance().scheduleGrazieLogIn(project, false, createGrazieLogInExceptionHandler())
        AIAssistantAuthorizationEventLogger.logStartFreeTrialClicked(project)
      }.component

      btnUnlimited = button(LLMBundle.message("panel.select.plan.unlimited")) {
        BrowserUtil.open("https://plans.example/ai")
        AIAssistantAuthorizationEventLogger.logUnlimitedAiClicked(project, false)
      }.component

      btnActivate = button(LLMBundle.message("panel.select.plan.activate")) {
        AIAssistantUIUtil.activateLicense(project)
        AIAssistantAuthorizationEventLogger.logActivateSubscriptionClicked(project, false)
      }.component

      btnStartUsing = button(LLMBundle.message("panel.select.plan.startUsing")) {
        // Differs from the trial button only in the boolean passed to scheduleGrazieLogIn and in
        // the event it logs.
        GrazieJbaAuthService.getInstance().scheduleGrazieLogIn(project, true, createGrazieLogInExceptionHandler())
        AIAssistantAuthorizationEventLogger.logStartUsingAiAssistantClicked(project)
      }.component

      cell()
    }.mediumSpaceAfter()
  }

  override fun Panel.createBottomPanel() {
    row {
      alActivate = link(LLMBundle.message("panel.select.plan.activate.link")) {
        AIAssistantUIUtil.activateLicense(project)
      }.align(AlignY.BOTTOM).component

      cell()
    }.resizableRow()
  }

  private fun createGrazieLogInExceptionHandler(): (Throwable) -> Unit {
    // With no tool window content for the project, log-in failures go to a handler that does
    // nothing.
    val content = AIAssistantToolWindowFactory.getContent(project) ?: return {}
    return content.exceptionHandler.createGrazieLogInExceptionHandler()
  }

  @RequiresEdt
  private fun updateState() {
    ThreadingAssertions.assertEventDispatchThread()

    // Each branch below only turns controls on, so hiding everything first drops what the last
    // state showed. For example, going from lite to pro leaves just Start Using visible.
    val allComponents = listOf(btnTrial, btnUnlimited, btnActivate, btnStartUsing, alActivate)
    for (component in allComponents) {
      component.isVisible = false
    }

    val proAvailable = AILicenseManager.getInstance().proId != null
    val liteAvailable = AILicenseManager.getInstance().liteId != null

    // Pro wins: if both ids are set, only Start Using is shown.
    if (proAvailable) {
      btnStartUsing.isVisible = true
      AIAssistantUIUtil.defaultStyle(btnStartUsing)
    }
    else if (liteAvailable) {
      btnTrial.isVisible = true
      AIAssistantUIUtil.defaultStyle(btnTrial)
      btnUnlimited.isVisible = true
      alActivate.isVisible = true
    }
    else {
      if (AILicenseManager.isTrialAvailable()) {
        // Start Free Trial
        btnTrial.isVisible = true
        AIAssistantUIUtil.defaultStyle(btnTrial)
        btnUnlimited.isVisible = true
        alActivate.isVisible = true
      }
      else {
        // Show Unlimited AI & Activate subscription
        if (AIAssistantUIUtil.isFinalRelease()) {
          btnUnlimited.isVisible = true
          AIAssistantUIUtil.defaultStyle(btnUnlimited)
        }
        else {
          // In a non-final release Unlimited stays hidden and Activate gets this other label.
          // Activate is shown either way.
          btnActivate.text = LLMBundle.message("panel.select.plan.activate.before233")
        }

        btnActivate.isVisible = true
      }
    }
  }
}
