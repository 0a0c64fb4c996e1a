/*
 * Runs GeneralCommandLine instances on the test sshd through ProcessBuilder and ConnectionBuilder,
 * and checks the shell command string that execBuilder assembles. The first test runs a real
 * command and checks the working directory, environment, stdin redirection and exit code. The
 * others compare the generated string exactly, so any change to quoting or ordering fails here.
 */
package com.intellij.ssh

import com.intellij.execution.configurations.GeneralCommandLine
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

class RemoteCommandTest : SshdTestBase() {
  @Test
  fun `a command line runs remotely in its directory, with its environment and input`() {
    // The spaces in the directory and file names exercise the quoting of cd and of the input
    // redirection.
    val workDir = Files.createTempDirectory("remote work dir").toFile()
    val input = File(workDir, "in put.txt").apply { writeText("from input\n") }
    // The script prints the variable and the working directory, copies stdin, prints
    // JETBRAINS_REMOTE_RUN (set to 1 by the generated command), then exits with 7 so the test can
    // check the exit code comes back.
    val commandLine = GeneralCommandLine("/bin/sh", "-c", "echo \"\$GREETING \$(pwd)\"; cat; echo \$JETBRAINS_REMOTE_RUN; exit 7")
      .withEnvironment("GREETING", "it's me")
      .withWorkDirectory(workDir)
      .withInput(input)

    val process = ProcessBuilder(sshd.connectionBuilder(), commandLine).start()
    // Reading to end of stream first leaves waitFor only the final exit to wait for.
    val output = process.inputStream.readAllBytes().decodeToString()
    process.waitFor(10, TimeUnit.SECONDS)

    assertEquals("it's me ${workDir.path}\nfrom input\n1\n", output)
    assertEquals(7, process.exitValue())
    workDir.deleteRecursively()

    // without its directory the command does not run elsewhere
    val lost = ProcessBuilder(sshd.connectionBuilder(), GeneralCommandLine("/bin/echo", "ran").withWorkDirectory(workDir)).start()
    // cd fails on the deleted directory, so && stops echo from running and the exit status is
    // non-zero.
    assertEquals("", lost.inputStream.readAllBytes().decodeToString())
    lost.waitFor(10, TimeUnit.SECONDS)
    assertNotEquals(0, lost.exitValue())
  }

  @Test
  fun `the remote command string quotes every argument and puts cd, env, input and sudo in their places`() {
    val commandLine = GeneralCommandLine("/usr/bin/my tool", "a b", "c'd", "plain")
      .withEnvironment("X", "1 2")
      .withWorkDirectory("/srv/my dir")
      .withInput(File("/tmp/in"))
    val sudo = RunViaSudoInfo("PROMPT:", "OK_MARK")

    val command = ConnectionBuilder("h").withSshPasswordProvider(LocalSshd.NoSecrets).execBuilder(commandLine, true, sudo, false).command

    // The order is env with each variable quoted, the marker variable, then the quoted executable
    // and arguments, then the input redirection. A single quote inside an argument is written by
    // closing the quote, putting the quote in double quotes and reopening.
    val inner = "env 'X=1 2' JETBRAINS_REMOTE_RUN=1 '/usr/bin/my tool' 'a b' 'c'\"'\"'d' plain < /tmp/in"
    // With sudo, cd stays outside, and exec sudo runs /bin/sh -c over the inner command quoted as
    // one word. That inner command first echoes the OK mark to stderr.
    val expected = "cd '/srv/my dir' && exec sudo -S -p PROMPT: -- /bin/sh -c " +
                   com.intellij.execution.CommandLineUtil.posixQuote("echo OK_MARK >&2; $inner")
    assertEquals(expected, command)
  }

  @Test
  fun `arguments marked as already escaped and windows executables are passed as they are`() {
    val escaped = GeneralCommandLine("ls", "\$HOME/*").apply { putUserData(Ssh.DO_NOT_ESCAPE_CMD_ARGS, true) }
    // With DO_NOT_ESCAPE_CMD_ARGS set, the argument is passed unquoted so the remote shell expands
    // it, but the env prefix is still added.
    assertEquals("env JETBRAINS_REMOTE_RUN=1 ls \$HOME/*", ConnectionBuilder("h").withSshPasswordProvider(LocalSshd.NoSecrets).execBuilder(escaped, false, null, false).command)

    val windows = GeneralCommandLine("C:\\tools\\app.exe", "x y").withWorkDirectory("C:\\work")
    // A Windows executable gets no env prefix and no sudo wrapping even though a RunViaSudoInfo is
    // passed, yet cd and argument quoting still apply.
    assertEquals("cd 'C:\\work' && exec 'C:\\tools\\app.exe' 'x y'",
                 ConnectionBuilder("h").withSshPasswordProvider(LocalSshd.NoSecrets).execBuilder(windows, true, RunViaSudoInfo.random(), false).command)
  }
}
