/*
 * Checks that the compose CLI parser splits a typed command line into the files, the project name
 * and an up subcommand. It also checks that the parser rejects an option or command it does not
 * define by throwing ParseException.
 */
package com.intellij.docker.compose

import com.intellij.docker.compose.cli.DockerComposeCliCommands
import com.intellij.docker.compose.cli.DockerComposeCliParser
import org.apache.commons.cli.ParseException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerComposeCliParserTest {
  @Test
  fun `up options typed for a run configuration are parsed into the command`() {
    val cmd = DockerComposeCliParser().parse(arrayOf("-f", "base.yml", "-f", "dev.yml", "-p", "shop", "up", "--build", "-t", "5", "web", "db"))

    assertEquals(listOf("base.yml", "dev.yml"), cmd.files)
    assertEquals("shop", cmd.projectName)
    // The short "-t 5" comes back in long form as "--timeout 5", and the services keep their order
    // after the options.
    assertEquals("up --build --timeout 5 web db", DockerComposeCliCommands.getSubcommandLineString(cmd.subCmd!!))
  }

  @Test
  fun `an unknown up option or command is refused`() {
    assertThrows<ParseException> { DockerComposeCliParser().parse(arrayOf("up", "--bogus")) }
    // "logs" is not among the commands this parser accepts.
    assertThrows<ParseException> { DockerComposeCliParser().parse(arrayOf("logs")) }
  }
}
