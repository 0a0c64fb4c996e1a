/*
 * Builds the AI assistant's status-bar balloon and picks its message and buttons from the auth
 * state, the project's allowed level and the per-project on/off setting. Properties initialize in
 * declaration order: the toolbar first, then the panel built by
 * AIAssistantStatusBarBalloonContentPanelClosure, then the init block. onStateUpdated replaces the
 * placeholder's component on every call, so it can be run again whenever any of these inputs
 * change. The button handlers change settings or open things, and each one also calls closeAction.
 */
package com.intellij.ml.llm.core.chat.ui.statusbar

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.AIAssistantAllowedLevelService
import com.intellij.ml.llm.core.AIAssistantKillSwitch
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ml.llm.core.settings.LLMProjectSettingsManager
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent

class AIAssistantStatusBarBalloonContent(
  private val project: Project,
  private val closeAction: () -> Unit,
) {

  /**
   * This is lateinit, so it must be assigned while the panel is built. Otherwise the init block's
   * call to onStateUpdated throws when it reads this property.
   */
  internal lateinit var placeholder: Placeholder

  internal val toolbar: ActionToolbarImpl = let {
    // The non-null assertion throws during construction if no action group is registered under
    // this id.
    val toolbar = ActionToolbarImpl("AIAssistant.StatusBar.Toolbar", ActionUtil.getActionGroup("AIAssistant.StatusBar.Toolbar")!!, true)
    toolbar.layoutPolicy = 0
    toolbar
  }

  /**
   * This is built after the toolbar and before the init block, so the block can point the toolbar
   * at it.
   */
  val panel: DialogPanel = panel(AIAssistantStatusBarBalloonContentPanelClosure(this))

  init {
    // Actions on the toolbar take the balloon panel as their target component.
    toolbar.targetComponent = panel
    onStateUpdated()
  }

  fun onStateUpdated() {
    val authState = GrazieJbaAuthService.getInstance().authState.value
    // Every branch below ends by setting a new component, so clearing it first only drops the
    // previous state's content.
    placeholder.component = null
    val allowed = project.service<AIAssistantAllowedLevelService>().level.value
    val userSwitch = LLMProjectSettingsManager.getInstance(project).isTurnedOn()
    // This is checked before authentication, so the RemDev warning appears even for a user who is
    // not authenticated.
    if (allowed == AIAssistantKillSwitch.Level.RemDev) {
      placeholder.component = panel {
        message(LLMBundle.message("statusbar.balloon.disabled.remDev"), AllIcons.General.Warning)
      }
      return
    }
    // An authenticated user gets status or controls; otherwise only the activate button is shown
    if (authState.isAuthenticated() && allowed != null &&
        (allowed != AIAssistantKillSwitch.Level.Allowed || !userSwitch || AIAssistantUIUtil.isAssistantActive(project))) {
      // If the user has switched the assistant off, that takes priority over every level message.
      // Only the turn-on/off button is offered.
      if (!userSwitch) {
        placeholder.component = panel {
          message(LLMBundle.message("statusbar.balloon.disabled.userSetting"))
          row {
            AIAssistantUIUtil.defaultStyle(turnOnOffButton())
          }
        }
        return
      }
      var icon: Icon? = null
      // Levels that map to null (Allowed, Agreement, UserSetting) fall through to the trial panel
      // or the plain toggle below.
      val text: String? = when (allowed) {
        AIAssistantKillSwitch.Level.RemDev -> LLMBundle.message("statusbar.balloon.disabled.remDev")
        AIAssistantKillSwitch.Level.ProjectFile -> {
          icon = AllIcons.General.Warning
          LLMBundle.message("statusbar.balloon.disabled.noai.file")
        }
        AIAssistantKillSwitch.Level.Allowed -> null
        AIAssistantKillSwitch.Level.JvmFlag -> LLMBundle.message("statusbar.balloon.disabled.jvmFlag")
        AIAssistantKillSwitch.Level.OSRegistry -> LLMBundle.message("statusbar.balloon.disabled.osRegistry")
        AIAssistantKillSwitch.Level.IdeLicense -> LLMBundle.message("statusbar.balloon.disabled.ideLicense")
        AIAssistantKillSwitch.Level.IdeLicenseNotInitialized -> LLMBundle.message("statusbar.balloon.disabled.ideLicense")
        AIAssistantKillSwitch.Level.Agreement -> null
        AIAssistantKillSwitch.Level.UserSetting -> null
      }
      if (text != null) {
        placeholder.component = panel {
          message(text, icon)
        }
        return
      }
      // For example, an authenticated GRAZIE_LITE user at level Allowed with the switch on and the
      // assistant active gets the trial panel.
      if (GrazieJbaAuthService.getInstance().authState.value == GrazieJbaAuthService.AuthState.GRAZIE_LITE) {
        placeholder.component = createTrial()
        return
      }
      placeholder.component = panel {
        row {
          turnOnOffButton()
        }
      }
      return
    }
    // This is reached when the user is not authenticated, when the level is null, or when the
    // level is Allowed with the switch on but the assistant inactive.
    placeholder.component = panel {
      row {
        activateButton()
      }
    }
  }

  private fun Panel.message(text: String, icon: Icon? = null) {
    row {
      // The icon is top-aligned with a small gap, so it stays beside the first line of longer
      // text.
      icon?.let { icon(it).gap(RightGap.SMALL).align(AlignY.TOP) }
      text(text)
    }
  }

  private fun createTrial(): JComponent {
    return panel {
      AIAssistantUIUtil.trialRemainedPanel(this)
      row {
        AIAssistantUIUtil.defaultStyle(unlimitedPromptsButton())
        turnOnOffButton()
      }.topGap(TopGap.SMALL)
    }
  }

  internal fun Row.turnOnOffButton(): Cell<JButton> {
    // The label reflects the setting when the row is built. It only updates after onStateUpdated
    // rebuilds the content.
    val key: String = if(LLMProjectSettingsManager.getInstance(project).isTurnedOn()) "statusbar.balloon.turnOff" else "statusbar.balloon.turnOn"
    return button(LLMBundle.message(key)) {
      LLMProjectSettingsManager.getInstance(project).apply {
        // The setting is flipped and change listeners are notified before the balloon closes. The
        // tool window is opened only if the new value is on.
        setTurnedOn(!this.isTurnedOn())
        LLMProjectSettingsManager.fireSettingsChanged(project)
      }
      closeAction()
      if(LLMProjectSettingsManager.getInstance(project).isTurnedOn()) {
        AIAssistantToolWindowFactory.activateToolWindow(project)
      }
    }
  }

  internal fun Row.activateButton(): Cell<JButton> {
    return AIAssistantUIUtil.defaultStyle(button(LLMBundle.message("statusbar.balloon.activate")) {
      // The balloon closes before the assistant is activated.
      closeAction()
      AIAssistantToolWindowFactory.activateAction(project)
    })
  }

  internal fun Row.unlimitedPromptsButton(): Cell<JButton> {
    return button(LLMBundle.message("statusbar.balloon.getUnlimitedPrompts")) {
      // The external page opens first, and then the balloon closes.
      BrowserUtil.open("https://promo.example/ai-upgrade")
      closeAction()
    }
  }


}
