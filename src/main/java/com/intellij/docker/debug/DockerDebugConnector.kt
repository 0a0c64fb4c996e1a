package com.intellij.docker.debug

import com.intellij.docker.runtimes.DockerRuntimeWrapper
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionData
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector

/**
 * Debugger support for Docker deployments: a language plug-in reads the debug connection from the deployed runtime.
 */
abstract class DockerDebugConnector : DebugConnector<DebugConnectionData, DockerRuntimeWrapper>()
