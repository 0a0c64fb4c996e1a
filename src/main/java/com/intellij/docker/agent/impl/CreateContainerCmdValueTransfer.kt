/*
 * Gives a ValueTransfer between two create-container commands a short alias, with a top-level
 * factory that delegates to CreateContainerCmdValueTransfers using the given path mapper.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.command.CreateContainerCmd
import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.docker.agent.ValueTransfer

/**
 * Copies the settings of one create-container command onto another.
 */
typealias CreateContainerCmdValueTransfer = ValueTransfer<CreateContainerCmd, CreateContainerCmd>

fun createContainerCmdValueTransfer(pathMapper: DockerAgentPathMapper): CreateContainerCmdValueTransfer =
  CreateContainerCmdValueTransfers.createContainerCmdValueTransfer(pathMapper)
