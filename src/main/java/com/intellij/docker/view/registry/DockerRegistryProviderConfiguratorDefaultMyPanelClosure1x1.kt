/*
 * Builds the default registry configurator's settings form with the Kotlin UI DSL; the username
 * and password fields bind to the configurator's properties through property references. The
 * suppressions cover the unchecked casts to KMutableProperty0<String> and the use of
 * MutablePropertyReference0Impl from kotlin.jvm.internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.intellij.docker.view.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.bindText
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import kotlin.jvm.internal.MutablePropertyReference0Impl
import kotlin.reflect.KMutableProperty0

/**
 * The default configurator's panel: the address row, the username row (only when the provider
 * shows it) and the password row under the configurator's password label.
 */
internal class DockerRegistryProviderConfiguratorDefaultMyPanelClosure1x1(
  private val configurator: DockerRegistryProvider.Configurator.Default,
) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    // The address row comes from a separate closure and is added first.
    panel.row(null, DockerRegistryProviderConfiguratorDefaultMyPanelClosure1x1x1(configurator))
    if (configurator.isUsernameVisible) {
      panel.row(null, UsernameRow(configurator))
    }
    panel.row(null, PasswordRow(configurator))
  }

  private class UsernameRow(private val configurator: DockerRegistryProvider.Configurator.Default) : (Row) -> Unit {
    override fun invoke(row: Row) {
      // The field binds to the configurator's username through a reference closure; bindText also
      // receives the configurator itself.
      row.textField()
        .label(DockerBundle.message("DockerRegistryConfigurable.username.text"))
        .align(Align.FILL)
        .component
        .bindText(DockerRegistryProviderConfiguratorDefaultMyPanelClosure1x1x2x1(configurator) as KMutableProperty0<String>, configurator)
    }
  }

  private class PasswordRow(private val configurator: DockerRegistryProvider.Configurator.Default) : (Row) -> Unit {
    override fun invoke(row: Row) {
      // A JBPasswordField masks the typed characters, unlike the plain textField of the username
      // row.
      row.cell(JBPasswordField())
        .label(configurator.passwordLabel)
        .align(Align.FILL)
        .component
        .bindText(PasswordReference(configurator) as KMutableProperty0<String>, configurator)
    }
  }

  /**
   * Property reference to the configurator's password, for binding the password field.
   */
  private class PasswordReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, DockerRegistryProvider.Configurator.Default::class.java, "password", "getPassword()Ljava/lang/String;", 0
  ) {
    /**
     * The name and JVM getter signature passed to the constructor describe the password property;
     * get and set reach it directly on the receiver, which must be a default configurator, and set
     * accepts only a non-null String.
     */
    override fun get(): Any? = (receiver as DockerRegistryProvider.Configurator.Default).password

    override fun set(value: Any?) {
      (receiver as DockerRegistryProvider.Configurator.Default).password = value as String
    }
  }
}
