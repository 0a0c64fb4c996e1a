/*
 * Checks how Docker connection settings are derived from outside sources. The sources are a
 * DOCKER_OPTS-style argument string parsed by parseInitVar and minikube's docker-env output in
 * shell and cmd syntax. A failing minikube command, run through CliExecutor, is checked too. Fake
 * minikube commands are small shell scripts written to temporary files.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.cli.MinikubeCli
import com.intellij.docker.agent.util.ExportsListParser
import com.intellij.docker.cli.CliExecutor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

class DockerConnectionDefaultsTest {
  @Test
  fun `DOCKER_OPTS gives the host and the certificates folder`() {
    val home = System.getProperty("user.home")
    assertEquals(DockerConnectionInfo("tcp://127.0.0.1:2376", "$home/certs"),
                 "-H tcp://0.0.0.0:2376 --tlsverify --tlscert=~/certs/cert.pem".parseInitVar())
    // Here the host comes from a quoted --host= token, and the result carries no certificates
    // folder even though --tlscert is present.
    assertEquals(DockerConnectionInfo("unix:///var/run/docker.sock", null), "\"--host=unix:///var/run/docker.sock\" --tlscert cert.pem".parseInitVar())
    // With several -H options the last one wins.
    assertEquals(DockerConnectionInfo("tcp://b:1", null), "-H tcp://a:1 -H tcp://b:1".parseInitVar())
    // A --host with no value after it gives null rather than a partial result.
    assertNull("--debug --host".parseInitVar())
  }

  @Test
  fun `minikube docker-env is read through the command line`() {
    val script = Files.createTempFile("minikube", ".sh").toFile().apply {
      // ${'$'} writes a literal $ into the script, so $1 is the script's first argument. version
      // prints a version line, and any other call prints the docker-env exports and comments.
      writeText("""
        #!/bin/sh
        if [ "${'$'}1" = "version" ]; then echo "minikube version: v1.32.0"; exit 0; fi
        echo 'export DOCKER_TLS_VERIFY="1"'
        echo 'export DOCKER_HOST="tcp://192.168.49.2:2376"'
        echo 'export DOCKER_CERT_PATH="/home/u/.minikube/certs"'
        echo 'export MINIKUBE_ACTIVE_DOCKERD="minikube"'
        echo ''
        echo '# To point your shell to minikube docker-daemon, run:'
        echo '# eval $(minikube -p minikube docker-env)'
      """.trimIndent() + "\n")
      setExecutable(true)
    }
    val minikube = object : CliExecutor(script.path), MinikubeCli {}
    // The host and certificate folder come from the DOCKER_HOST and DOCKER_CERT_PATH exports, with
    // the other variables and the comment lines left out. The version is the token after "minikube
    // version:".
    assertEquals(DockerConnectionInfo("tcp://192.168.49.2:2376", "/home/u/.minikube/certs"), minikube.dockerEnv().get())
    assertEquals("v1.32.0", minikube.version().get())
  }

  @Test
  fun `minikube docker-env in cmd syntax keeps the backslashes of the certificate path`() {
    // The cmd-style SET and REM lines are joined with spaces into one string. The backslashes of
    // the Windows certificate path must come through unchanged.
    val text = listOf("SET DOCKER_TLS_VERIFY=1", "SET DOCKER_HOST=tcp://127.0.0.1:52176",
                      "SET DOCKER_CERT_PATH=C:\\Users\\u\\.minikube\\certs", "SET MINIKUBE_ACTIVE_DOCKERD=minikube",
                      "REM To point your shell to minikube's docker-daemon, run:",
                      "REM @FOR /f \"tokens=*\" %i IN ('minikube -p minikube docker-env --shell cmd') DO @%i").joinToString(" ")
    assertEquals(DockerConnectionInfo("tcp://127.0.0.1:52176", "C:\\Users\\u\\.minikube\\certs"),
                 ExportsListParser.parseShellStyleExportsList(text, setOf("MINIKUBE_ACTIVE_DOCKERD")))
  }

  @Test
  fun `a failing command fails the promise with its error output`() {
    val script = File(Files.createTempDirectory("bin").toFile(), "minikube").apply {
      // Writes only to standard error and exits with 3.
      writeText("#!/bin/sh\necho 'profile not found' >&2\nexit 3\n")
      setExecutable(true)
    }
    // get() throws a wrapper whose cause carries the command's error output, without the trailing
    // newline.
    val error = runCatching { (object : CliExecutor(script.path), MinikubeCli {}).dockerEnv().get() }.exceptionOrNull()
    assertEquals("profile not found", error?.cause?.message)
  }
}
