package com.intellij.docker.agent.compose.beans.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase;

/**
 * A service of a legacy (version 1) compose file.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerComposeServiceV1 extends DockerComposeServiceBase {
}
