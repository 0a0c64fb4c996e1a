package com.intellij.docker.cli

import com.intellij.docker.agent.cli.MinikubeCli

/**
 * Runs the `minikube` program found on the PATH.
 */
class MinikubeCliExecutor : CliExecutor("minikube"), MinikubeCli
