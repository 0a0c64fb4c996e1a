/*
 * Captures the full generic manifest type so Jackson can deserialize into it.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.core.type.TypeReference

class OCIFeatureDownloaderParseManifestInlinedReadValueClosure : TypeReference<DevcontainerFeature.Manifest>()
