/*
 * Jackson type token for deserializing the LifecycleScript generic type.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.type.TypeReference

class DevcontainerStartInlinedMapJsonToClosure : TypeReference<DevcontainerJsonModel.LifecycleScript>()
