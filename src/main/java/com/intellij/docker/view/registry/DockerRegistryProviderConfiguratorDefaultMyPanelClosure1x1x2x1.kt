/*
 * Exposes a Default configurator's username as a mutable property reference bound to one receiver,
 * so generic code can read and write it through get and set.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.intellij.docker.view.registry

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DockerRegistryProviderConfiguratorDefaultMyPanelClosure1x1x2x1(receiver: Any?) : MutablePropertyReference0Impl(
  receiver, DockerRegistryProvider.Configurator.Default::class.java, "username", "getUsername()Ljava/lang/String;", 0
) {
  override fun get(): Any? = (receiver as DockerRegistryProvider.Configurator.Default).username
  /**
   * The value is cast to String, so passing null or a non-String throws instead of storing it.
   */
  override fun set(value: Any?) {
    (receiver as DockerRegistryProvider.Configurator.Default).username = value as String
  }
}
