/*
 * Records clicks and login errors in the authorization and subscription flow as counter usage
 * events. Each event is registered once on a shared group in the companion object and paired with
 * a public log function, so callers only invoke these functions. The collector exposes that group
 * through getGroup. Two click events also record whether the click came from settings or from the
 * tool window.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.ml.llm.core.grazieAPI.ErrorStateDescriptor
import com.intellij.openapi.project.Project

class AIAssistantAuthorizationEventLogger : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  companion object {
    /**
     * Every event in this collector is registered on this group, which has id llm.authorization
     * and version 2.
     */
    private val GROUP = EventLogGroup("llm.authorization", 2)

    private val goToActivationClicked = GROUP.registerEvent("go.to.activation.clicked")
    fun logGoToActivationClicked(project: Project) {
      goToActivationClicked.log(project)
    }

    private val howToDisableAiClicked = GROUP.registerEvent("how.to.disable.ai.clicked")
    /**
     * Unlike the other click events, this one is logged without a project.
     */
    fun logHowToDisableAiClicked() {
      howToDisableAiClicked.log()
    }

    private val manageSubscriptionsClicked = GROUP.registerEvent("manage.subscriptions.clicked")
    fun logManageSubscriptionsClicked(project: Project) {
      manageSubscriptionsClicked.log(project)
    }


    private val unlimitedAiClicked = GROUP.registerEvent("unlimited.ai.clicked", EventFields.Enum<AuthorizationFlowPlace>("ai_place"))
    fun logUnlimitedAiClicked(project: Project, settings: Boolean) {
      unlimitedAiClicked.log(project, getPlace(settings))
    }

    private val activateSubscriptionClicked = GROUP.registerEvent("activate.subscription.clicked", EventFields.Enum<AuthorizationFlowPlace>("ai_place"))
    fun logActivateSubscriptionClicked(project: Project, settings: Boolean) {
      activateSubscriptionClicked.log(project, getPlace(settings))
    }

    /**
     * Maps the flag to the place field: true gives AI_SETTINGS and false gives AI_TOOLWINDOW.
     */
    private fun getPlace(settings: Boolean): AuthorizationFlowPlace =
      if (settings) AuthorizationFlowPlace.AI_SETTINGS else AuthorizationFlowPlace.AI_TOOLWINDOW

    private val logInToJbAccount = GROUP.registerEvent("log.in.to.jb.account.clicked")
    fun logLogInToJBAccountClicked(project: Project) {
      logInToJbAccount.log(project)
    }

    private val startFreeTrialClicked = GROUP.registerEvent("start.free.trial.clicked")
    fun logStartFreeTrialClicked(project: Project) {
      startFreeTrialClicked.log(project)
    }

    private val startUsingAiAssistantClicked = GROUP.registerEvent("start.ai.assistant.clicked")
    fun logStartUsingAiAssistantClicked(project: Project) {
      startUsingAiAssistantClicked.log(project)
    }

    /**
     * Reuses the error fields defined by the chat event logger, so login errors carry the same
     * error, class, level and status code fields as chat errors.
     */
    private val errorOnLogin = GROUP.registerVarargEvent("error.on.log.in",
                          AIAssistantChatEventLogger.ERROR, AIAssistantChatEventLogger.ERROR_CLASS,
                          AIAssistantChatEventLogger.ERROR_LEVEL, AIAssistantChatEventLogger.STATUS_CODE)
    /**
     * The project and the descriptor may both be null. When the descriptor is missing, a null
     * reason is passed with the exception to the chat logger's helper, whose result becomes this
     * event's data.
     */
    fun logErrorOnAuthorization(project: Project?, exception: Throwable, error: ErrorStateDescriptor?) {
      errorOnLogin.log(project, AIAssistantChatEventLogger.getExceptionEventData(exception, error?.reason))
    }
  }
}
