package com.intellij.docker.runtimes

/**
 * The same checks with the service as argument, as the compose application and actions call them.
 */
fun isContainsContainers(service: ComposeServiceRuntime): Boolean = service.isContainsContainers()

fun isAnyContainerRunning(service: ComposeServiceRuntime): Boolean = service.isAnyContainerRunning()

fun isAnyContainerNotRunning(service: ComposeServiceRuntime): Boolean = service.isAnyContainerNotRunning()

fun isAnyContainerHealthy(service: ComposeServiceRuntime): Boolean = service.isAnyContainerHealthy()

fun isAnyContainerUnhealthy(service: ComposeServiceRuntime): Boolean = service.isAnyContainerUnhealthy()
