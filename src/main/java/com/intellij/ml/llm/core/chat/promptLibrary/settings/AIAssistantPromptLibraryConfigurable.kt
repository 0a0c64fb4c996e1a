/*
 * Builds the prompt library settings page. createComponent first creates a session owned by a
 * per-UI disposable, then a card panel that shows an editor for the selected prompt, or an
 * empty-state label, with an optional sidebar beside it. The card panel follows
 * session.selectedPrompt, observed on the EDT under any modality. isModified, apply and reset
 * delegate to the session. createComponent must run first, because session and myUiDisposable are
 * lateinit; disposeUIResources releases everything registered under that disposable.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.settings

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPrompt
import com.intellij.ml.llm.core.chat.promptLibrary.core.AIAssistantPromptLibrarySettingsPageSession
import com.intellij.ml.llm.core.chat.promptLibrary.views.promptEditor
import com.intellij.ml.llm.core.chat.ui.asObservable
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.CardLayoutPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingConstants
import kotlinx.coroutines.Dispatchers

class AIAssistantPromptLibraryConfigurable internal constructor(
  private val project: Project,
  private val isSinglePanel: Boolean,
  private val configure: (session: AIAssistantPromptLibrarySettingsPageSession) -> Unit,
) : Configurable, Configurable.NoScroll {

  /**
   * Public entry point: shows the sidebar and passes a no-op configure callback to reset.
   */
  constructor(project: Project) : this(project, false, { })

  private lateinit var myUiDisposable: Disposable
  lateinit var session: AIAssistantPromptLibrarySettingsPageSession

  private val editorDisposables = mutableMapOf<AIAssistantPrompt, Disposable>()

  /**
   * Each read builds a new group whose actions are bound to the current session, so it is only
   * usable after createComponent has set session.
   */
  internal val TOOLBAR_GROUP: DefaultActionGroup
    get() = DefaultActionGroup(
      CreateNewPromptAction(session),
      CopyPromptAction(session),
      DeletePromptAction(session)
    )

  override fun createComponent(): JComponent {
    myUiDisposable = Disposer.newDisposable()
    // The session is created before the early return below, so isModified, apply and reset still
    // work when only a blank label is shown.
    this.session = AIAssistantPromptLibrarySettingsPageSession(project).also { Disposer.register(myUiDisposable, it) }

    if ((System.getProperty("CODE_WITH_ME_TESTING_PORT") ?: System.getenv("CODE_WITH_ME_TESTING_PORT"))?.toIntOrNull() != null) {
      // Settings UI is not shown when a Code With Me testing port is configured.
      return JLabel()
    }

    val currentPromptEditor = object : CardLayoutPanel<AIAssistantPrompt?, AIAssistantPrompt?, JComponent>() {
      override fun prepare(key: AIAssistantPrompt?): AIAssistantPrompt? = key

      override fun create(ui: AIAssistantPrompt?): JComponent {
        return if (ui != null) {
          // Each editor gets a child of myUiDisposable, stored under its prompt so that
          // dispose(key, value) can release it. Disposing the whole UI also releases any editor
          // still open.
          val disp = Disposer.newDisposable(myUiDisposable).also {
            editorDisposables[ui] = it
          }
          promptEditor(disp, session, project, ui)
        }
        else JLabel(HtmlBuilder().apply {
          append(HtmlChunk.tag("center").addText(LLMBundle.message("promptlibrary.settings.emptystate")))
        }.wrapWithHtmlBody().toString(), SwingConstants.CENTER)
      }

      override fun dispose(key: AIAssistantPrompt?, value: JComponent?) {
        // A null key is the empty-state label, which has no disposable to release.
        if (key != null) editorDisposables[key]?.let(Disposer::dispose)
      }
    }
    // Registering the card panel lets disposing the UI release all of its cards.
    Disposer.register(myUiDisposable, currentPromptEditor)

    return object : BorderLayoutPanel() {
      init {
        if (!isSinglePanel)
          addToLeft(getSidebarComponent())
        // The sidebar is omitted when isSinglePanel is true; the editor area then fills the page.
        addToCenter(currentPromptEditor.bind(
          session.selectedPrompt.asObservable(session.cs, Dispatchers.EDT + ModalityState.any().asContextElement())
        ).apply {
          border = JBUI.Borders.emptyLeft(7)
        })
      }

      // Keeps the page at least 500 by 500 pixels so the editor and sidebar have room.
      override fun getMinimumSize(): Dimension = Dimension(500, 500)
    }
  }

  /**
   * Shows the property's current value at once, then switches cards on every later change.
   */
  private fun <K, UI, V : JComponent, C : CardLayoutPanel<K, UI, V>> C.bind(property: ObservableProperty<K>): C = apply {
    select(property.get(), true)
    property.afterChange { select(it, true) }
  }

  override fun isModified(): Boolean = session.isModified()

  override fun apply() = session.apply()

  override fun reset() = session.reset(configure)

  override fun disposeUIResources() = Disposer.dispose(myUiDisposable)

  override fun getDisplayName(): String = LLMBundle.message("settings.configurable.custom.prompts")

  private fun getSidebarComponent(): AIAssistantPromptLibraryConfigurableGetSidebarComponentClosure =
    AIAssistantPromptLibraryConfigurableGetSidebarComponentClosure(this)
}
