package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Type reference for deserializing a list of feature configs with Jackson.
 */
class DevcontainerFeatureCompanionReadConfigInlinedReadValueClosure : TypeReference<List<DevcontainerFeature.FeatureConfig>>()
