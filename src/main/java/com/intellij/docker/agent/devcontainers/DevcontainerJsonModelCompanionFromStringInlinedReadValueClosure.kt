package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Subclass keeps the DevcontainerJsonModel type visible to Jackson for deserialization.
 */
internal class DevcontainerJsonModelCompanionFromStringInlinedReadValueClosure : TypeReference<DevcontainerJsonModel>()
