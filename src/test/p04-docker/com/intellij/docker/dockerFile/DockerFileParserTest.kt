/*
 * Parses Dockerfiles through the host's registered file type and parser, in a project opened
 * before each test. Each text is written to disk and read back as PSI. Tests then check the
 * instruction nodes, their declared names, values and options, and the error elements, found by a
 * recursive walk. Further tests check the COPY source-to-target mappings the file computes for a
 * stage, with ARG defaults and build arguments applied.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefFull
import com.intellij.docker.dockerFile.parser.psi.DockerFileWorkdirCommand
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DockerFileParserTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var project: Project

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
  }

  /** The file as the host parses it: by the registered file type and parser definition. */
  private fun parse(text: String, name: String = "Dockerfile"): DockerPsiFile {
    // The file name chooses the file type, so callers pass names such as Dockerfile_dev to check
    // that suffixed names still parse as Dockerfiles.
    val path = folder.resolve(name)
    Files.writeString(path, text)
    val file = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    // The cast fails if the host does not map the name to the Dockerfile type.
    return PsiManager.getInstance(project).findFile(file) as DockerPsiFile
  }

  /**
   * Collects error elements depth first in document order, including errors nested inside other
   * error elements.
   */
  private fun errors(element: PsiElement): List<PsiErrorElement> =
    element.children.flatMap { if (it is PsiErrorElement) listOf(it) + errors(it) else errors(it) }

  @Test
  fun `a Dockerfile's instructions are read`() {
    // The `${'$'}` template inserts a literal dollar sign, so the Dockerfile text contains ${BASE}
    // rather than a Kotlin template.
    val file = parse("""
      # build stage
      ARG BASE=eclipse-temurin
      FROM ${'$'}{BASE}:17 AS build
      WORKDIR /app
      ENV APP_HOME=/app MODE="release build"
      COPY --chown=app build.gradle settings.gradle ./
      RUN ./gradlew build \
          # no daemon on CI
          --no-daemon
      FROM alpine:3.19
      COPY --from=build ["/app/out.jar", "/srv/app.jar"]
      CMD ["java", "-jar", "/srv/app.jar"]
      """.trimIndent())

    // The comment line inside the continued RUN produces no error.
    assertEquals(emptyList<PsiErrorElement>(), errors(file))
    val commands = file.children.filterIsInstance<DockerPsiCommand>()
    // The first child of each command is its keyword, so this list is the instructions in file
    // order; the comment lines add no commands.
    assertEquals(listOf("ARG", "FROM", "WORKDIR", "ENV", "COPY", "RUN", "FROM", "COPY", "CMD"), commands.map { it.firstChild.text })

    val arg = commands[0] as DockerFileArgCommand
    assertEquals("BASE" to "eclipse-temurin", arg.argDeclaration!!.declaredName.text to arg.argDeclaration!!.anyValue!!.text)

    val from = commands[1] as DockerFileFromCommand
    // The image name chain keeps the variable reference in its text.
    assertEquals("\${BASE}:17", from.nameChainList.joinToString("") { it.text })
    // The single chain starts with the full ${...} reference, whose referenced name is BASE.
    assertEquals("BASE", (from.nameChainList.single().firstChild as DockerFileVariableRefFull).referencedName!!.text)
    assertEquals("build", from.fromStageDeclaration!!.declaredName.text)
    assertEquals("/app", (commands[2] as DockerFileWorkdirCommand).fileOrUrlList.single().text)

    val env = (commands[3] as DockerFileEnvCommand).envRegularDeclarationList
    // A quoted ENV value keeps its quotes in the PSI text.
    assertEquals(listOf("APP_HOME" to "/app", "MODE" to "\"release build\""), env.map { it.declaredName.text to it.regularValue!!.text })

    val copy = commands[4] as DockerFileAddOrCopyCommand
    // Option names are read without the leading dashes.
    assertEquals(listOf("chown"), copy.regularOptionList.map { it.optionName!!.text })
    assertEquals(listOf("build.gradle", "settings.gradle", "./"), copy.fileOrUrlList.map { it.text })

    // the continued line stays one RUN instruction
    assertTrue(commands[5] is DockerFileRunCommand)
    assertTrue(commands[5].text.endsWith("--no-daemon"))

    val secondFrom = commands[6] as DockerFileFromCommand
    assertEquals("alpine:3.19", secondFrom.nameChainList.single().text)
    // A FROM without AS has no stage declaration.
    assertNull(secondFrom.fromStageDeclaration)
    val copyFromStage = commands[7] as DockerFileAddOrCopyCommand
    assertEquals("from" to "build", copyFromStage.regularOptionList.single().let { it.optionName!!.text to it.regularValue!!.text })
    // Exec-form string literals keep their quotes.
    assertEquals(listOf("\"/app/out.jar\"", "\"/srv/app.jar\""), copyFromStage.parametersInJsonForm!!.stringLiteralList.map { it.text })
  }

  @Test
  fun `an exec form that is not valid JSON is read as shell-form words`() {
    // The first COPY lacks a comma and the second has a trailing comma, so only the third is valid
    // JSON and only it gets a JSON parameter list.
    val file = parse("COPY [\"a.txt\" \"/srv/\"]\nCOPY [\"b.txt\", \"/srv/\",]\nCOPY [\"c.txt\", \"/srv/\"]\n")
    val copies = file.children.filterIsInstance<DockerFileAddOrCopyCommand>()
    assertEquals(listOf(false, false, true), copies.map { it.parametersInJsonForm != null })
  }

  @Test
  fun `an unknown instruction and a missing stage name are reported where they stand`() {
    // The text has an AS with no name after it and the misspelt keyword RUNN; the name
    // Dockerfile_dev still selects the Dockerfile parser.
    val text = "FROM alpine AS\nRUNN echo hi\nRUN echo ok\n"
    val file = parse(text, "Dockerfile_dev")

    val errors = errors(file)
    assertEquals(listOf("Stage name expected", "Unknown instruction: RUNN"), errors.map { it.errorDescription })
    // The unknown-instruction error starts at RUNN and covers the rest of that line.
    assertEquals(text.indexOf("RUNN"), errors[1].textRange.startOffset)
    assertEquals("RUNN echo hi", errors[1].text)
    // parsing goes on with the next line
    assertEquals("RUN", file.children.filterIsInstance<DockerFileRunCommand>().single().firstChild.text)
  }

  @Test
  fun `COPY sources map to their targets in the built stage, through its base stage, WORKDIR, ARG and ENV`() {
    val file = parse("""
      FROM golang:1.22 AS builder
      WORKDIR /app
      COPY go.mod go.sum deps/
      COPY src/ src/
      FROM builder AS final
      ARG OUT=bin
      ENV DEST=/opt/${'$'}{OUT}
      WORKDIR ../srv
      COPY ["run.sh", "${'$'}DEST/run.sh"]
      COPY conf/app.yaml conf/
      COPY --from=builder /app/x /x
      """.trimIndent())

    // In the builder stage, each COPY target is joined to WORKDIR /app: deps/ gives /app/deps/ for
    // both sources, and src/ gives /app/src/.
    val builderMappings = listOf("go.mod" to "/app/deps/", "go.sum" to "/app/deps/", "src/" to "/app/src/")
    // The final stage starts FROM builder, so it inherits builder's copies and WORKDIR /app.
    // ../srv from /app resolves to /srv, and DEST expands to /opt/bin through ARG OUT=bin. The
    // COPY --from=builder copies from a stage, so it maps nothing.
    assertEquals(builderMappings + listOf("run.sh" to "/opt/bin/run.sh", "conf/app.yaml" to "/srv/conf/"),
                 file.localToTargetCopyMappings())
    // a build argument from the command line wins over the ARG default
    assertEquals("run.sh" to "/opt/tools/run.sh", file.localToTargetCopyMappings(buildArgs = mapOf("OUT" to "tools"))[3])
    // Naming builder as the target stage leaves out everything after it.
    assertEquals(builderMappings, file.localToTargetCopyMappings("builder"))
  }

  @Test
  fun `an ARG redeclared without a value in a stage takes the global default`() {
    // The global ARG gives DIR the value /app; the ARG inside the stage names DIR again without a
    // value.
    val file = parse("""
      ARG DIR=/app
      FROM alpine
      ARG DIR
      WORKDIR ${'$'}DIR
      COPY run.sh bin/
      """.trimIndent())

    // The global default /app reaches WORKDIR, so bin/ maps to /app/bin/.
    assertEquals(listOf("run.sh" to "/app/bin/"), file.localToTargetCopyMappings())
    // A build argument replaces the default for both the global and the stage-level DIR.
    assertEquals(listOf("run.sh" to "/srv/bin/"), file.localToTargetCopyMappings(buildArgs = mapOf("DIR" to "/srv")))
  }
}
