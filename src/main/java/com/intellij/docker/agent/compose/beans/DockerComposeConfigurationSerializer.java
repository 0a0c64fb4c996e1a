/*
 * Writes a DockerComposeConfiguration as YAML to a caller-supplied Writer, building a fresh
 * Jackson ObjectMapper on each serialize call from a YAML factory with the Kotlin module
 * registered.
 */
package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public class DockerComposeConfigurationSerializer {

  /**
   * Serializes Docker Compose configuration into given Writer in YAML format
   */
  public void serialize(@NotNull Writer output, @NotNull DockerComposeConfiguration configuration) throws IOException {
    ObjectMapper mapper = createObjectMapper();

    // Jackson's AUTO_CLOSE_TARGET is on by default and is not turned off here, so writeValue
    // closes the Writer when it finishes and callers cannot append to it afterwards.
    mapper.writeValue(output, configuration);
  }

  @NotNull
  private static ObjectMapper createObjectMapper() {
    // Turning off the document start marker keeps the output from beginning with a --- line.
    YAMLFactory factory = new YAMLFactory().configure(YAMLGenerator.Feature.WRITE_DOC_START_MARKER, false);

    return new ObjectMapper(factory).registerModule(new KotlinModule.Builder().build());
  }

  @NotNull
  public static DockerComposeConfigurationSerializer newInstance() {
    return new DockerComposeConfigurationSerializer();
  }
}
