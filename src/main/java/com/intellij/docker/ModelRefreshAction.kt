package com.intellij.docker

import com.intellij.docker.agent.events.DockerEvent

/**
 * A change of the model caused by a docker event; block runs in arrival order, then the presentation is refreshed.
 */
data class ModelRefreshAction(val event: DockerEvent, val block: suspend () -> Unit)
