/*
 * Supplies a network's hover text as a small HTML block listing its main properties.
 */
package com.intellij.docker.view.details.network

import com.github.dockerjava.api.model.Network
import com.intellij.docker.i18n.DockerBundle
import kotlin.text.trimIndent

/**
 * Each line pairs a bold localized label with the raw property value, so internal=false shows
 * "false"; trimIndent strips the shared indentation and the blank first and last lines, so the
 * text starts at <html>.
 */
internal val Network.tooltipText: String
  get() =
  """
    <html>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.id")}: </b>${id}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.driver")}: </b>${driver}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.scope")}: </b>${scope}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.internal")}: </b>${internal}<br/>
        <b>${DockerBundle.message("DockerNetworkDetails.NetworkPropertiesEditor.property.attachable")}: </b>${isAttachable}<br/>
    </html>
  """.trimIndent()
