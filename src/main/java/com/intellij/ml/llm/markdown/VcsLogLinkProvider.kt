package com.intellij.ml.llm.markdown

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.statistics.ALL_SUMMARY_VCS_NAVIGATED
import com.intellij.ml.llm.core.statistics.GENERATED_SUMMARY_MESSAGE_LENGTH
import com.intellij.ml.llm.core.statistics.ScoreResult
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummary
import com.intellij.ml.llm.vcs.summary.GenerateCommitSummaryLogUi
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.content.TabGroupId
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.VcsLogObjectsFactory
import com.intellij.vcs.log.VcsLogRangeFilter
import com.intellij.vcs.log.visible.filters.VcsLogFilterObject
import com.intellij.vcsUtil.VcsUtil
import io.netty.handler.codec.http.QueryStringDecoder
import java.net.URI
import java.nio.file.Path
import java.util.Date
import org.intellij.plugins.markdown.extensions.MarkdownBrowserPreviewExtension
import org.intellij.plugins.markdown.ui.preview.BrowserPipe
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanel

internal class VcsLogLinkProvider(private val panel: MarkdownHtmlPanel) : MarkdownBrowserPreviewExtension {

  class Provider : MarkdownBrowserPreviewExtension.Provider {
    override fun createBrowserExtension(panel: MarkdownHtmlPanel): VcsLogLinkProvider {
      return VcsLogLinkProvider(panel)
    }
  }

  override fun dispose() = Unit
  /**
   * Must stay above the init block, which reads it while subscribing.
   */
  private val handler = BrowserPipe.Handler { data: String -> openVcsLogByURL(data) }

  init {
    panel.browserPipe?.subscribe("openLink", handler)
    Disposer.register(this) { panel.browserPipe?.removeSubscription("openLink", handler) }
  }

  private fun openVcsLogByURL(link: String): Boolean {
    if (!Registry.`is`("markdown.open.vcs.log.link")) return true
    val uri = URI.create(link)
    if (uri.scheme == "vcs" && uri.authority == "open_log") {
      val parameters = QueryStringDecoder(uri).parameters()
      val author = parameters["user"]?.first()
      val email = parameters["email"]?.first()
      // tab_id and generated_message_length are required. Without them, without a project or
      // without a summary activity, the link is passed over by returning true. The filter
      // parameters are looked up under the filter keys' names, and each may be absent.
      val tabId = parameters["tab_id"]?.first() ?: return true
      val revisionRange = parameters[VcsLogFilterCollection.RANGE_FILTER.name]
      val pattern = parameters[VcsLogFilterCollection.HASH_FILTER.name]
      val paths = parameters[VcsLogFilterCollection.STRUCTURE_FILTER.name]
      val roots = parameters[VcsLogFilterCollection.ROOT_FILTER.name]
      val dates = parameters[VcsLogFilterCollection.DATE_FILTER.name]
      val generatedMessageLength = parameters["generated_message_length"]?.first()?.toInt() ?: return true
      val project = panel.project ?: return true
      val instance = GenerateCommitSummary.getActivity(project) ?: return true
      instance.scored(ScoreResult.YES) {
        // Navigation counts as covering the whole summary only when neither user nor email was
        // given.
        arrayListOf(ALL_SUMMARY_VCS_NAVIGATED.with(author == null && email == null),
                    GENERATED_SUMMARY_MESSAGE_LENGTH.with(generatedMessageLength))
      }
      val createFilterCollection = createFilterCollection(
        project, author, email, paths, revisionRange, pattern, roots, dates
      )
      // scored is called on the calling thread, and only building the log UI is moved to the event
      // dispatch thread.
      runInEdt {
        GenerateCommitSummaryLogUi.createLogUi(
          project,
          select = true,
          createFilterCollection,
          TabGroupId(tabId, LLMBundle.messagePointer("action.ai.generated.summary.tab.name")),
        )
      }
      return false
    }
    return true
  }

  private fun createFilterCollection(project: Project,
                                     author: String?,
                                     email: String?,
                                     paths: List<String>?,
                                     revisions: List<String>?,
                                     patterns: List<String>?,
                                     roots: List<String>?,
                                     dates: List<String>?): VcsLogFilterCollection {
    val filterObjectsFactory = project.getService(VcsLogObjectsFactory::class.java)
    // A user filter needs both author and email, and either one alone is dropped.
    val user = if (author == null || email == null) null else filterObjectsFactory.createUser(author, email)
    // Only the first paths value is used, split on commas, so a/b.kt,c gives two file paths.
    val vcsFilePaths = paths?.let { path -> path.first().split(",").map { VcsUtil.getFilePath(it, true) } }
    val filterRanges = revisions?.map {
      // Each value becomes one range, so main..feature gives RefRange(main, feature). A value
      // without .. gives a range with the same ref on both ends.
      val split = it.split("..")
      VcsLogRangeFilter.RefRange(split.first(), split.last())
    }
    val hashesFilter = patterns?.let { VcsLogFilterObject.fromHashes(it) }
    val rangesFilter = filterRanges?.let { VcsLogFilterObject.fromRange(it) }
    val userFilter = user?.let { VcsLogFilterObject.fromUser(it) }
    val structureFilter = vcsFilePaths?.let { VcsLogFilterObject.fromPaths(it) }
    // Every root path must resolve to an existing virtual file, and the !! throws otherwise.
    val rootsFilter = roots?.let { roots -> VcsLogFilterObject.fromRoots(roots.map { VfsUtil.findFile(Path.of(it), false)!! }) }
    val datesFilter = dates?.let { date ->
      val split = date.first().split(",")
      val from = split.first().toLongOrNull()?.let { Date(it) }
      val to = split.last().toLongOrNull()?.let { Date(it) }
      VcsLogFilterObject.fromDates(from, to)
    }
    // Parameters that were absent leave their filters null here.
    return VcsLogFilterObject.collection(rangesFilter, hashesFilter, userFilter, structureFilter, datesFilter, rootsFilter)
  }
}
