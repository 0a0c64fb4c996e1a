/*
 * Each check scans the service's containers once; with no containers, every any-check gives false
 * and isAllContainerRunning gives true. The file name is fixed so Java callers see
 * ComposeServiceRuntimeKt.
 */
@file:JvmName("ComposeServiceRuntimeKt")

package com.intellij.docker.runtimes

import com.intellij.docker.DockerContainerStatus

/**
 * The state of a compose service read from its containers.
 */
fun ComposeServiceRuntime.isContainsContainers(): Boolean = containers.isNotEmpty()

fun ComposeServiceRuntime.isAnyContainerRunning(): Boolean = containers.any { it.isRunning() }

fun ComposeServiceRuntime.isAnyContainerNotRunning(): Boolean = containers.any { !it.isRunning() }

fun ComposeServiceRuntime.isAllContainerRunning(): Boolean = containers.all { it.isRunning() }

/**
 * A container whose status is none of the Up subtypes tested here counts in none of the three
 * health checks.
 */
fun ComposeServiceRuntime.isAnyContainerHealthy(): Boolean = containers.any { it.status is DockerContainerStatus.Up.Healthy }

fun ComposeServiceRuntime.isAnyContainerUnhealthy(): Boolean = containers.any { it.status is DockerContainerStatus.Up.Unhealthy }

fun ComposeServiceRuntime.isAnyContainerCheckingHealthy(): Boolean = containers.any { it.status is DockerContainerStatus.Up.CheckHealthy }
