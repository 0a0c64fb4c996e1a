/*
 * Possible states of a compose service, including having no containers.
 */
package com.intellij.docker.runtimes

enum class ComposeServiceStatus {
  UP, HEALTHY, UNHEALTHY, STOPPED, ERROR, WITHOUT_CONTAINERS
}
