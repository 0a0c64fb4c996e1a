/*
 * Tests how the shared-index servers in a project's intellij.yaml become download suggestions. It
 * covers which lookup URLs a suggestion tries, how recent VCS commits are merged into them, how
 * the licence check gates suggestions, and how YAML consents and stored decisions combine. Each
 * test writes the YAML into a fresh temp directory and opens a HostProject on it through
 * project(). The AfterEach hook closes every project opened that way. The lookup test also builds
 * a real git history in the same directory, so git must be runnable there.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.IndexDownloadConsentDecision
import com.intellij.indexing.shared.download.IndexDownloadConsentDecisionKey
import com.intellij.indexing.shared.download.SharedIndexDownloadConsentStore
import com.intellij.indexing.shared.ultimate.license.ProjectSharedIndexSuggester
import com.intellij.indexing.shared.ultimate.license.ProjectSharedIndexesLicenseActivity
import com.intellij.indexing.shared.ultimate.license.suggestProjectSharedIndexes
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.ultimate.PluginVerifier
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.panel
import java.awt.Component
import java.awt.Container
import javax.swing.JComboBox
import javax.swing.JLabel
import host.HostProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ProjectSharedIndexSuggestionTest {
  @TempDir
  lateinit var dir: Path
  /**
   * Every project opened by project() is added here, so close() can dispose it after the test even
   * when an assertion failed.
   */
  private val projects = ArrayList<HostProject>()

  @AfterEach
  fun close() {
    projects.forEach { ProjectManager.getInstance().closeAndDispose(it) }
  }

  private fun project(yaml: String? = null): HostProject {
    // Writes the YAML config, if given, before the project is created and opened. trimIndent drops
    // the shared margin of the raw string literals used below. With no YAML no file is written,
    // and the project has no servers.
    if (yaml != null) Files.writeString(dir.resolve("intellij.yaml"), yaml.trimIndent())
    // The project is recorded for cleanup before projectOpened is called.
    return HostProject(dir).also { projects += it; ProjectManager.getInstance().projectOpened(it) }
  }

  /**
   * Runs git in the temp directory and returns its trimmed standard output, failing the test on a
   * non-zero exit code. The -c options give a committer identity, so commits work without any user
   * configuration.
   */
  private fun git(vararg args: String): String {
    val process = ProcessBuilder(listOf("git", "-c", "user.name=t", "-c", "user.email=t@example.com") + args).directory(dir.toFile()).start()
    // Output is read fully before waitFor, so a process writing more than the pipe buffer cannot
    // block.
    val text = process.inputStream.bufferedReader().readText()
    assertEquals(0, process.waitFor(), "git ${args.toList()}")
    return text.trim()
  }

  /**
   * Three entries, two of which differ only by a trailing slash. The settings test expects those
   * two to collapse to one key, spelled as the first one, "A/". The consent entry of kind project
   * allows downloads of this kind.
   */
  private val servers = """
    sharedIndex:
      project:
        - url: https://indexes.example/b
        - url: https://indexes.example/A/
        - url: https://indexes.example/A
          resolveCommits: false
      consents:
        - kind: project
          decision: allowed
    """

  @Test
  fun `lookup urls try the recent commits newest first, then the plain url`() {
    git("init", "-q")
    // Makes three commits, oldest first, and keeps the full hash of each from rev-parse HEAD.
    val commits = (1..3).map { i ->
      Files.writeString(dir.resolve("f.txt"), "v$i")
      git("add", "f.txt")
      git("commit", "-q", "-m", "c$i")
      git("rev-parse", "HEAD")
    }
    val project = project(servers)
    // The test expects the first resolved setting to be the b server, which comes first in the
    // YAML and resolves commits when no resolveCommits line is given.
    val setting = resolvedProjectSettings(project).first()
    val urls = ProjectSharedIndexSuggestion(setting, project).resolveRequest(EmptyProgressIndicator()).lookupUrls
    assertEquals(commits.reversed().map { "https://indexes.example/b/vcs/$it" } + "https://indexes.example/b", urls)

    // commits are taken round-robin from every source, normalized, and each URL is tried once
    val other = object : ProjectSharedIndexRecentCommits {
      // Returns spaced, slashed and upper-case forms; the last one is the newest git commit in
      // another spelling.
      override fun listRecentCommits(project: Project, indicator: ProgressIndicator) = listOf(" ABC ", "/def/", commits[2].uppercase())
    }
    // The extra commit source is registered for this block only and removed in finally, so later
    // tests see just the git source.
    host.Registry.registerExtension("com.intellij.projectsSharedIndexesRecentCommits", other)
    try {
      val mixed = ProjectSharedIndexSuggestion(setting, project).resolveRequest(EmptyProgressIndicator()).lookupUrls
      // Sources alternate, git first: c3, abc, c2, def, c1. Then comes the upper-case c3, which
      // after trimming, slash stripping and lower-casing equals c3 and is dropped as a repeat.
      assertEquals(listOf(commits[2], "abc", commits[1], "def", commits[0]).map { "https://indexes.example/b/vcs/$it" } + "https://indexes.example/b", mixed)
    }
    finally {
      host.Registry.unregisterExtension("com.intellij.projectsSharedIndexesRecentCommits", other)
    }

    // With resolveCommits off, only the plain URL is looked up.
    val withoutCommits = ProjectSharedIndexSetting("https://indexes.example/c", resolveCommits = false)
    assertEquals(listOf("https://indexes.example/c"), ProjectSharedIndexSuggestion(withoutCommits, project).resolveRequest(EmptyProgressIndicator()).lookupUrls)
    // A trailing slash on the server URL does not produce a double slash in the connection-test
    // URL.
    assertEquals("https://indexes.example/c/index.json.xz", ProjectSharedIndexSuggestion(ProjectSharedIndexSetting("https://indexes.example/c/"), project).testConnectionUrl)
  }

  @Test
  fun `suggestions of a project with servers are given only behind the licence check`() {
    val project = project(servers)
    // Under the test host the licence check fails, so each entry point throws
    // IllegalStateException once the project has servers.
    assertThrows(IllegalStateException::class.java) { suggestProjectSharedIndexes(project) }
    assertThrows(IllegalStateException::class.java) { ProjectSharedIndexSuggester().suggestRequests(project) }
    // Here the check is passed in as a lambda calling the plugin verifier, which the test expects
    // to throw.
    assertThrows(IllegalStateException::class.java) { projectIndexesSuggestRequests(project) { PluginVerifier.verifyUltimatePlugin() } }
    // and the check of every project opening refuses too
    assertThrows(IllegalStateException::class.java) { kotlinx.coroutines.runBlocking { ProjectSharedIndexesLicenseActivity().execute(project) } }
  }

  @Test
  fun `a project without servers gets no suggestions and no licence check`() {
    val project = project()
    // Without an intellij.yaml there are no settings, so the result is empty.
    assertEquals(emptyList<Any>(), suggestProjectSharedIndexes(project))
    // The check lambda would fail the test if called; the empty result shows the check is skipped
    // when there are no settings.
    assertEquals(emptyList<Any>(), projectIndexesSuggestRequests(project) { error("checked without settings") })
  }

  @Test
  fun `settings list each server once, sorted, and the project's consent wins over the stored one`() {
    val project = project(servers)
    // Keys are expected in ordinal string order, where upper-case "A" precedes "b", and the two
    // spellings of A appear once.
    val keys = ProjectSharedIndexSuggesterConfigurable().decisionKeys(project)
    assertEquals(listOf("https://indexes.example/A/", "https://indexes.example/b"), keys.map { it.url })

    val store = service<SharedIndexDownloadConsentStore>()
    val suggestions = resolvedProjectSettings(project).map { ProjectSharedIndexSuggestion(it, project) }
    // A stored DENIED for b does not remove it, since the YAML's allowed consent takes precedence.
    store.setDecision(IndexDownloadConsentDecisionKey(ProjectSharedIndexes.KIND, "https://indexes.example/b"), IndexDownloadConsentDecision.DENIED)
    assertEquals(suggestions, store.filterAllowed(suggestions, project))
    // The YAML consent is of kind project, so another kind such as jdk gets UNKNOWN from the
    // overrider.
    assertEquals(IndexDownloadConsentDecision.UNKNOWN, IntellijYamlConsentDecisionOverrider().getDecision("jdk", project))

    // The same servers with a denied YAML consent filter out every suggestion, even though the
    // store now holds DENIED only for b.
    val other = project(servers.replace("decision: allowed", "decision: denied"))
    assertEquals(emptyList<Any>(), store.filterAllowed(resolvedProjectSettings(other).map { ProjectSharedIndexSuggestion(it, other) }, other))
  }

  @Test
  fun `settings section shows a decision box for each server, which stores the decision`() {
    val project = project(servers)
    val disposable = Disposer.newDisposable()
    try {
      val panel = panel { ProjectSharedIndexSuggesterConfigurable().buildSettingsPanel(disposable, project, this) }
      // Walks the Swing tree depth-first, returning each component and all of its descendants.
      fun all(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap { all(it) } ?: emptyList())
      val labels = all(panel).filterIsInstance<JLabel>().map { it.text }
      assertTrue(labels.containsAll(listOf("https://indexes.example/A/", "https://indexes.example/b")), labels.toString())
      val boxes = all(panel).filterIsInstance<JComboBox<*>>()
      // One combo box per distinct server, matching the two decision keys.
      assertEquals(2, boxes.size)
      // The test expects the second box to belong to server b, and expects a selection to be
      // written to the shared consent store straight away.
      boxes[1].selectedItem = IndexDownloadConsentDecision.ALLOWED
      assertEquals(IndexDownloadConsentDecision.ALLOWED,
                   service<SharedIndexDownloadConsentStore>().getDecision(IndexDownloadConsentDecisionKey(ProjectSharedIndexes.KIND, "https://indexes.example/b")))
    }
    finally {
      Disposer.dispose(disposable)
    }
  }
}
