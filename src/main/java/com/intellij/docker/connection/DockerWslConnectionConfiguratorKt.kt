/*
 * Reads the WSL distribution name stored on a Docker configuration, or null when none is set.
 */
@file:JvmName("DockerWslConnectionConfiguratorKt")

package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration

fun DockerCloudConfiguration.getWSLId(): String? = contributedData?.get("${DockerWslConnectionConfigurator.ID}.distribution") as String?
