/*
 * Registers statistics events in the cloud.tools group: one naming a known cloud or container CLI
 * tool as installed, and one noting that a kubeconfig exists.
 */
package com.intellij.docker.settings

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1

private val GROUP = EventLogGroup("cloud.tools", 9)

/**
 * These names form the allowed-value set of the tool field; a tool must be listed here to be
 * reported.
 */
private val CLI_EXECUTABLES = listOf(
  "ansible",
  "aws",
  "az",
  "bicep",
  "calicoctl",
  "chef",
  "clusterctl",
  "colima",
  "docker",
  "draft",
  "dsc",
  "eksctl",
  "gcloud",
  "helm",
  "istioctl",
  "k9s",
  "kind",
  "kube-bench",
  "kube-hunter",
  "kube-ops-view",
  "kube-score",
  "kubectl",
  "kubetail",
  "kubeval",
  "localstack",
  "microk8s",
  "minikube",
  "mirrord",
  "okteto",
  "packer",
  "podman",
  "pulumi",
  "puppet",
  "rancher",
  "skaffold",
  "stern",
  "telepresence",
  "terraform",
  "tfswitch"
)

private val TOOL_INSTALLED: EventId1<String?> = GROUP.registerEvent(
  "tool.installed",
  EventFields.String("tool", CLI_EXECUTABLES)
)

/**
 * The only allowed value of the config field in config.exists.
 */
private const val KUBECONFIG_ID = "kubeconfig"

private val CONFIG_EXISTS: EventId1<String?> = GROUP.registerEvent(
  "config.exists",
  EventFields.String("config", listOf(KUBECONFIG_ID))
)
