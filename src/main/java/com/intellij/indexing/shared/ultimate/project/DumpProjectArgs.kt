/*
 * Declares the options of the project export command on the shared parser, adding the
 * project-opening options to those that every export has. It also builds the exporter request for
 * one chunk.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.generator.IndexChunk
import com.intellij.indexing.shared.generator.IndexesExporterRequest
import com.intellij.indexing.shared.generator.MainGenerateArgs
import com.intellij.indexing.shared.metadata.SharedIndexMetadataInfo
import com.intellij.platform.util.ArgsParser
import com.intellij.warmup.util.OpenProjectArgs
import java.nio.file.Path

/**
 * Options of the "project" command: the project to open and how, besides those of every export.
 */
internal class DumpProjectArgs(parser: ArgsParser) : MainGenerateArgs(parser), OpenProjectArgs {
  /**
   * Declared without optional(), unlike the flags below.
   */
  override val projectDir: Path by parser.arg("project-dir", "location of the project to generate the shared index for").file()
  /**
   * Defaults to true when the option is absent.
   */
  override val convertProject: Boolean by parser.arg("convert-project", "convert the project to the current format when it is older").optional().boolean { true }
  override val configureProject: Boolean by parser.arg("configure-project", "run the project configurators after opening").optional().boolean { true }
  /**
   * Repeated names collapse into a set.
   */
  override val disabledConfigurators: Set<String> by parser.arg("disable-configurators", "project configurators not to run").hidden().optional().strings().andMap { it.toSet() }
  /**
   * Null when the option is absent.
   */
  override val pathToConfigurationFile: Path? by parser.arg<Path?>("configuration-file", "file with settings for the project configurators").hidden().fileOrNull()

  /**
   * Passes empty metadata info, so the request carries no index names and no product name.
   */
  fun indexesExporterRequest(chunk: IndexChunk): IndexesExporterRequest =
    createIndexesExporterRequest(chunk, SharedIndexMetadataInfo())
}
