/*
 * Builds the SSH connection parameters form with the Kotlin UI DSL and converts between its
 * widgets and an SshConnectionConfigPatch. The panel is built on construction: a row for each
 * registered extension, then rows made by closure classes that are handed this form. reset fills
 * the widgets from a patch, and createPatch reads them back. The validators check a field only
 * when its setting is in use: keep-alive ticked, or a proxy of the form's own chosen.
 */
package com.intellij.ssh.ui.unified

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.remote.SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType
import com.intellij.remote.StrictHostKeyChecking
import com.intellij.ssh.SshBundle
import com.intellij.ssh.ui.SshConnectionConfigFormExtension
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.panel
import javax.swing.JPasswordField

internal val LOG: Logger = Logger.getInstance(SshConnectionConfigPatchForm::class.java)

/**
 * The per-connection SSH parameters section: keep-alive, strict host key checking, hashing of known_hosts and the proxy.
 * [reset] shows a patch, [createPatch] makes one of what is shown; an unticked setting stays unset (null) in the patch.
 */
class SshConnectionConfigPatchForm(
  internal val globalProxyHintListener: () -> Unit = {
    val project = ProjectManager.getInstance().openProjects.firstOrNull(SshConnectionConfigPatchFormGlobalProxyHintListenerProjectClosure)
    ShowSettingsUtil.getInstance().showSettingsDialog(project, "HTTP Proxy")
  },
) {
  // Reading any of these before it is assigned throws UninitializedPropertyAccessException. reset,
  // createPatch and the validators all read them.
  internal lateinit var keepAliveCheckbox: JBCheckBox
  internal lateinit var keepAliveIntervalTextField: JBTextField
  internal lateinit var strictHostKeyCheckingCheckbox: JBCheckBox
  internal lateinit var strictHostKeyCheckingComboBox: ComboBox<StrictHostKeyChecking>
  internal lateinit var hashKnownHostsCheckbox: JBCheckBox
  internal lateinit var useIDEWideProxySettingsCheckbox: JBCheckBox
  internal lateinit var proxyTypeComboBox: ComboBox<SshConnectionConfigPatch.ProxyParams.Type>
  internal lateinit var proxyHostNameTextField: JBTextField
  internal lateinit var proxyPortNameTextField: JBTextField
  internal lateinit var proxyAuthTypeComboBox: ComboBox<ProxyAuthType>
  internal lateinit var proxyAuthUserNameTextField: JBTextField
  // Unlike the others, this field is created right away and placed directly by the last row. 16 is
  // its column count, which sets its preferred width.
  internal val proxyAuthPasswordField = JPasswordField(16)

  val panel: DialogPanel = panel {
    for (extension in SshConnectionConfigFormExtension.EP_NAME.extensionList) {
      row(SshConnectionConfigPatchFormPanelClosure1x1(extension))
    }
    // The closure is applied to the panel builder itself rather than to one row, so it can add
    // several rows.
    SshConnectionConfigPatchFormPanelClosure1x2(this@SshConnectionConfigPatchForm)(this)
    row(SshConnectionConfigPatchFormPanelClosure1x3x1(this@SshConnectionConfigPatchForm))
    row(SshBundle.message("ssh.editor.connection.parameters.proxy.type"), SshConnectionConfigPatchFormPanelClosure1x3x2x1(this@SshConnectionConfigPatchForm))
    row(SshBundle.message("ssh.editor.connection.parameters.proxy.host"), SshConnectionConfigPatchFormPanelClosure1x3x2x2(this@SshConnectionConfigPatchForm))
    row(SshBundle.message("ssh.editor.connection.parameters.proxy.port"), SshConnectionConfigPatchFormPanelClosure1x3x2x3(this@SshConnectionConfigPatchForm))
    row(SshBundle.message("ssh.editor.connection.parameters.proxy.auth"), SshConnectionConfigPatchFormPanelClosure1x3x2x4(this@SshConnectionConfigPatchForm))
    row(SshBundle.message("ssh.editor.connection.parameters.proxy.user"), SshConnectionConfigPatchFormPanelClosure1x3x2x5x1x1(this@SshConnectionConfigPatchForm))
    row(SshBundle.message("ssh.editor.connection.parameters.proxy.password")) { cell(proxyAuthPasswordField) }
  }

  // Empty or non-numeric text counts as 0. For example, " 30 " passes, while "abc", "0" and "-5"
  // fail. Nothing is checked while keep-alive is unticked.
  internal fun validateKeepAliveInterval(field: JBTextField): ValidationInfo? =
    if (keepAliveCheckbox.isSelected && (field.text.trim().toIntOrNull() ?: 0) <= 0)
      ValidationInfo(SshBundle.message("ssh.editor.connection.parameters.keep.alive.invalid"), field)
    else null

  internal fun validateProxyHost(field: JBTextField): ValidationInfo? =
    if (usesOwnProxy() && field.text.isBlank()) ValidationInfo(SshBundle.message("ssh.editor.connection.parameters.proxy.host.empty"), field)
    else null

  // The port must be an integer from 1 to 65535 after trimming. "8080" passes, while "", "0" and
  // "70000" fail; a null parse result also fails the `!= true` test.
  internal fun validateProxyPort(field: JBTextField): ValidationInfo? =
    if (usesOwnProxy() && field.text.trim().toIntOrNull()?.let { it in 1..65535 } != true)
      ValidationInfo(SshBundle.message("ssh.editor.connection.parameters.proxy.port.invalid"), field)
    else null

  // A form proxy is in use when the IDE-wide box is unticked and the type combo is not NO_PROXY.
  private fun usesOwnProxy(): Boolean =
    !useIDEWideProxySettingsCheckbox.isSelected && proxyTypeComboBox.selectedItem != SshConnectionConfigPatch.ProxyParams.Type.NO_PROXY

  // A null patch resets everything: boxes unticked, combos set to ASK, NO_PROXY and
  // NO_AUTHORIZATION, and text fields empty.
  fun reset(patch: SshConnectionConfigPatch?) {
    val interval = patch?.serverAliveInterval
    keepAliveCheckbox.isSelected = interval != null
    keepAliveIntervalTextField.text = interval?.toString().orEmpty()
    val strict = patch?.hostKeyVerifier?.strictHostKeyChecking
    strictHostKeyCheckingCheckbox.isSelected = strict != null
    // The combo shows ASK when the setting is unset, and the box then stays unticked.
    strictHostKeyCheckingComboBox.selectedItem = strict ?: StrictHostKeyChecking.ASK
    hashKnownHostsCheckbox.isSelected = patch?.hostKeyVerifier?.hashKnownHosts == true
    val proxy = patch?.proxyParams
    // IDE_WIDE_PROXY is shown by the checkbox, not the combo. A patch with IDE_WIDE_PROXY ticks
    // the box and leaves the combo at NO_PROXY.
    useIDEWideProxySettingsCheckbox.isSelected = proxy?.proxyType == SshConnectionConfigPatch.ProxyParams.Type.IDE_WIDE_PROXY
    proxyTypeComboBox.selectedItem = proxy?.proxyType?.takeIf { it != SshConnectionConfigPatch.ProxyParams.Type.IDE_WIDE_PROXY }
                                     ?: SshConnectionConfigPatch.ProxyParams.Type.NO_PROXY
    proxyHostNameTextField.text = proxy?.proxyHost.orEmpty()
    // A port of 0 or below shows as empty. createPatch writes 0 for an empty port, so the value
    // survives a round trip.
    proxyPortNameTextField.text = proxy?.proxyPort?.takeIf { it > 0 }?.toString().orEmpty()
    proxyAuthTypeComboBox.selectedItem = proxy?.authData?.authType ?: ProxyAuthType.NO_AUTHORIZATION
    proxyAuthUserNameTextField.text = proxy?.authData?.username.orEmpty()
    proxyAuthPasswordField.text = proxy?.authData?.password.orEmpty()
  }

  fun createPatch(): SshConnectionConfigPatch = SshConnectionConfigPatch().apply {
    // A ticked box with text "abc" gives null, the same as an unticked box;
    // validateKeepAliveInterval reports that case.
    serverAliveInterval = if (keepAliveCheckbox.isSelected) keepAliveIntervalTextField.text.trim().toIntOrNull() else null
    // A verifier is always set, even when both of its values end up null.
    hostKeyVerifier = SshConnectionConfigPatch.HostKeyVerifier().apply {
      strictHostKeyChecking = if (strictHostKeyCheckingCheckbox.isSelected) strictHostKeyCheckingComboBox.selectedItem as StrictHostKeyChecking else null
      // False is never written; an unticked box leaves the setting unset.
      hashKnownHosts = if (hashKnownHostsCheckbox.isSelected) true else null
    }
    // The IDE-wide box overrides whatever the type combo shows.
    val type = if (useIDEWideProxySettingsCheckbox.isSelected) SshConnectionConfigPatch.ProxyParams.Type.IDE_WIDE_PROXY
    else proxyTypeComboBox.selectedItem as SshConnectionConfigPatch.ProxyParams.Type
    // With NO_PROXY, the host, port and auth fields are dropped and the patch has no proxy. An
    // unparsable port becomes 0.
    proxyParams = if (type == SshConnectionConfigPatch.ProxyParams.Type.NO_PROXY) null
    else SshConnectionConfigPatch.ProxyParams(type, proxyHostNameTextField.text.trim(), proxyPortNameTextField.text.trim().toIntOrNull() ?: 0,
                                              SshConnectionConfigPatch.ProxyParams.ProxyAuthData().apply {
                                                authType = proxyAuthTypeComboBox.selectedItem as ProxyAuthType
                                                username = proxyAuthUserNameTextField.text
                                                // The password field's char array is copied into a
                                                // String.
                                                password = String(proxyAuthPasswordField.password)
                                              })
  }
}
