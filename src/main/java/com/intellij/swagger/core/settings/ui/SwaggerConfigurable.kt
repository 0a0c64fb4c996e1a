/*
 * Builds the project settings page for OpenAPI: a visual-editing checkbox, a hub host field, a hub
 * token field and a toolbar-wrapped table of remote specification URLs. The platform calls
 * createComponent first, then reset fills the widgets from SwaggerSettings state and PasswordSafe.
 * isModified fills a scratch state object from the widgets and compares it and the token with
 * storage. apply writes the widgets back, saves the token, reloads cached remote specifications
 * only when the URL list changed, and publishes a settings-changed event.
 */
package com.intellij.swagger.core.settings.ui

import com.intellij.icons.AllIcons
import com.intellij.credentialStore.Credentials
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerBundle.message
import com.intellij.swagger.core.SwaggerCoreIcons
import com.intellij.swagger.core.hub.SwaggerHubManager
import com.intellij.swagger.core.model.remote.RemoteSpecificationModel
import com.intellij.swagger.core.settings.SwSettingsChangedListener
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.swagger.core.settings.SwaggerSettingsState
import com.intellij.swagger.core.settings.UrlInfo
import com.intellij.ui.AnActionButton
import com.intellij.ui.LayeredIcon
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent
import javax.swing.JPasswordField

class SwaggerConfigurable(private val project: Project) : Configurable {

    private val swaggerSettings get() = SwaggerSettings.getInstance(project)

    /**
     * This and localHubAddressField are assigned only inside createComponent's panel builder, and
     * reset, isModified and apply read them, so createComponent must run first.
     */
    private lateinit var visualEditingEnabledCB: JBCheckBox

    private lateinit var localHubAddressField: JBTextField
    /**
     * Created eagerly, unlike the lateinit widgets, because the builder places this existing
     * instance with cell().
     */
    private val hubTokenField = JPasswordField()

    private val remoteSpecificationUrlsView = UrlsTableView(project)

    override fun getDisplayName(): String = SwaggerBundle.message("settings.display.name")
    override fun getHelpTopic(): String = "OpenAPI"

    override fun createComponent(): JComponent {

        // The add button opens a popup of two choices rather than adding a row directly.
        val remoteSpecificationUrlsPanel = ToolbarDecorator.createDecorator(remoteSpecificationUrlsView)
            .setAddIcon(LayeredIcon.ADD_WITH_DROPDOWN)
            .setAddAction { button ->
                val group = DefaultActionGroup().apply {
                    // Both popup entries receive this configurable, whose internal addUrl
                    // overloads add rows to the table.
                    add(SwaggerConfigurableCreateComponentRemoteSpecificationUrlsPanelGroupClosure1x1x1(this@SwaggerConfigurable, message("settings.remote.specification.add.url"), AllIcons.Nodes.PpWeb))
                    add(SwaggerConfigurableCreateComponentRemoteSpecificationUrlsPanelGroupClosure1x1x2(this@SwaggerConfigurable, message("settings.remote.specification.add.from.hub"), SwaggerCoreIcons.Swagger))
                }
                JBPopupFactory.getInstance()
                    .createActionGroupPopup(null, group, button.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
                    .show(button.preferredPopupPoint)
            }
            .setRemoveAction { TableUtil.removeSelectedItems(remoteSpecificationUrlsView) }
            .disableUpDownActions()
            .addExtraAction(object : AnActionButton(message("actions.reload.all.remote.specifications"), AllIcons.Actions.Refresh) {
                override fun actionPerformed(e: AnActionEvent) {
                    // Reloads at once, passing true, whereas apply passes false and only after a
                    // URL change.
                    RemoteSpecificationModel.getInstance(project)
                        .updateCachedRemoteSpecifications(true)
                }

                override fun getActionUpdateThread() = ActionUpdateThread.BGT

                // Disabled while the table has no rows.
                override fun isEnabled() = remoteSpecificationUrlsView.items.isNotEmpty()
            })
            .setVisibleRowCount(6)
            .createPanel()


        return panel {
            group(message("settings.editor.features.title")) {
                row {
                    visualEditingEnabledCB = checkBox(message("settings.editor.visual.editing")).component
                }
            }

            group(message("settings.hub.title")) {
                row("${message("settings.hub.custom.host")}:") {
                    localHubAddressField = textField()
                        .align(AlignX.FILL)
                        .comment(message("settings.hub.custom.host.info"))
                        .applyToComponent { emptyText.text = "api.swaggerhub.com" }
                        .component
                }
                row(message("settings.hub.token.field.label")) {
                    cell(hubTokenField)
                        .align(AlignX.FILL)
                        .comment(message("settings.hub.token.field.comment"))
                }
            }

            // resizableRow lets this group take spare vertical space as the dialog grows.
            group(message("settings.remote.specifications.title"), init = SwaggerConfigurableCreateComponentClosure1x3(remoteSpecificationUrlsPanel)).resizableRow()
        }
    }

    override fun isModified() =
        SwaggerSettingsState().let {
            copySettingsFromViewTo(it)
            // The token lives in PasswordSafe rather than in the state object, so it is compared
            // separately.
            it != swaggerSettings.state || isHubTokenModified()
        }

    override fun apply() {
        // Must be computed before the copy below, which overwrites the stored list and would hide
        // the change from this comparison.
        val needUpdate: Boolean = needUpdateRemoteSpecificationsModel()
        copySettingsFromViewTo(swaggerSettings.state)

        // Written on every apply, changed or not; an empty field stores an empty password.
        PasswordSafe.getInstance().setPassword(SwaggerHubManager.PASSWORD_SAFE_ATTRIBUTES, String(hubTokenField.password))
        if (needUpdate) {
            RemoteSpecificationModel.getInstance(project).updateCachedRemoteSpecifications(false)
        }

        // Published after state and token are written, so listeners see the new values.
        ApplicationManager.getApplication().messageBus.syncPublisher(SwSettingsChangedListener.TOPIC).settingsChanged(swaggerSettings)
    }

    override fun reset() = copySettingsFromStorageToView()

    private fun isHubTokenModified(): Boolean {
        val currentToken = PasswordSafe.getInstance().get(SwaggerHubManager.PASSWORD_SAFE_ATTRIBUTES)
        // No stored token and an empty field count as equal; otherwise Credentials with an empty
        // password would differ from null.
        if (currentToken?.password == null && hubTokenField.password.isEmpty()) {
            return false
        }
        return Credentials(null, hubTokenField.password) != currentToken
    }

    /**
     * Compares against the raw table items, including blank rows that copySettingsFromViewTo
     * drops.
     */
    private fun needUpdateRemoteSpecificationsModel(): Boolean =
        swaggerSettings.state.remoteSpecificationUrls != remoteSpecificationUrlsView.items

    internal fun addUrl() {
        remoteSpecificationUrlsView.addUrl()
    }

    /**
     * Entry point for the popup action that adds the url of a specification found on the hub.
     */
    internal fun addUrl(url: String) {
        remoteSpecificationUrlsView.addUrl(url)
    }

    private fun copySettingsFromViewTo(settings: SwaggerSettingsState) {
        with(settings) {
            // Clears and refills in place, so the state keeps the same list instance.
            remoteSpecificationUrls.apply {
                clear()
                addAll(copyMeaningfulContents(remoteSpecificationUrlsView.items))
            }
            localHubAddress = localHubAddressField.text
            visualEditingEnabled = visualEditingEnabledCB.isSelected
        }
    }

    private fun copySettingsFromStorageToView() {
        // Gives the table copies, so edits in the view do not touch stored UrlInfo objects before
        // apply; stored [a, blank] shows only a copy of a.
        remoteSpecificationUrlsView.setUrls(copyMeaningfulContents(swaggerSettings.state.remoteSpecificationUrls))
        with(swaggerSettings.state) {
            localHubAddressField.text = localHubAddress ?: ""
            visualEditingEnabledCB.isSelected = visualEditingEnabled
        }
        hubTokenField.text = SwaggerHubManager.retrieveToken() ?: ""
    }

    /**
     * Drops entries with a null or blank URL, copies each survivor and returns a mutable list.
     */
    private fun copyMeaningfulContents(urls: List<UrlInfo>): List<UrlInfo> = urls.filter(::contentFilter).map { it.copy() }.toMutableList()

    private fun contentFilter(urlInfo: UrlInfo): Boolean = !urlInfo.urlString.isNullOrBlank()
}
