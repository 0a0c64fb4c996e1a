/*
 * Builds the prompt library's settings sidebar as a bordered panel with a toolbar on top and a
 * prompt list in the centre. The list shows the session's model, allows one selection at a time,
 * and is bound to the session's selected prompt. A coroutine in the session scope receives the
 * configurable and this list. The panel's preferred width depends on its parent.
 */
package com.intellij.ml.llm.core.chat.promptLibrary.settings

import com.intellij.ml.llm.core.chat.ui.asObservable
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.util.bind
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBList
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.ListSelectionModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AIAssistantPromptLibraryConfigurableGetSidebarComponentClosure(configurable: AIAssistantPromptLibraryConfigurable) : BorderLayoutPanel() {

    init {
        // The selected prompt is observed on the EDT with ModalityState.any(), so updates still
        // reach the list while a modal settings dialog is open.
        val list = JBList(configurable.session.model).bind(configurable.session.selectedPrompt.asObservable(configurable.session.cs, Dispatchers.EDT + ModalityState.any().asContextElement())).apply {
            selectionMode = ListSelectionModel.SINGLE_SELECTION
            cellRenderer = textListCellRenderer(AIAssistantPromptLibraryConfigurableGetSidebarComponentListClosure1x1x1)
        }
        // This runs in the session's coroutine scope, so it lives as long as that scope and not as
        // long as this panel.
        configurable.session.cs.launch(block = AIAssistantPromptLibraryConfigurableGetSidebarComponentClosure1x1(configurable, list))

        border = JBUI.Borders.customLine(JBColor.border())

        // This panel is the toolbar's target component, so its actions get their data context from
        // the sidebar; the final true makes the toolbar horizontal.
        val toolbar = ActionUtil.createToolbarComponent(
            this@AIAssistantPromptLibraryConfigurableGetSidebarComponentClosure, "AIAssistantCustomPromptsSettings", configurable.TOOLBAR_GROUP, true
        ).apply {
            border = JBUI.Borders.customLineBottom(JBColor.border())
        }
        addToTop(toolbar)
        addToCenter(list)
    }

    // The sidebar takes a third of the parent's width.
    override fun getPreferredSize(): Dimension = Dimension(super.getPreferredSize()).apply {
        // Height keeps the default preferred value; for example, a 900-pixel-wide parent gives a
        // width of 300.
        width = parent.width / 3
    }
}
