/*
 * Builds a markdown summary of recent Git commits with a language model and offers it through a
 * notification that opens it in a preview editor. createTask returns a background task that reads
 * the repository, runs GenerateContentTask, logs the outcome and then notifies the user.
 * generateContent fetches commit metadata and builds two sections in order: an all-commits section
 * from token-limited chunks, then one section per author. Each section comes from a streamed chat
 * reply, cut to its first fenced block and quoted, and gets a vcs link rebuilt from the filters
 * plus log score links. Subclasses supply the repository, filters and file name, and the filters
 * are read once and then shared by fetching, links and the editor's user data.
 */
package com.intellij.ml.llm.vcs.summary

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import com.intellij.ide.util.PropertiesComponent
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.GENERATE_COMMIT_SUMMARY_PROMPT_ID
import com.intellij.ml.llm.core.grazieAPI.sendGrazieChatRequest
import com.intellij.ml.llm.core.prepareAiForUse
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.ml.llm.core.statistics.fus.AIAssistantEventLogger
import com.intellij.ml.llm.core.statistics.fus.AIFeatureBudgetStatistics
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.VcsNotifier
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.vcs.log.Hash
import com.intellij.vcs.log.VcsCommitMetadata
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.VcsLogFilterCollection.DATE_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.HASH_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.RANGE_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.ROOT_FILTER
import com.intellij.vcs.log.VcsLogFilterCollection.STRUCTURE_FILTER
import com.intellij.vcs.log.VcsUser
import com.intellij.vcs.log.impl.VcsProjectLog
import com.intellij.vcs.log.ui.filter.VcsLogClassicFilterUi
import git4idea.GitVcs
import git4idea.history.GitHistoryUtils
import git4idea.repo.GitRepository
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/**
 * Subclasses choose which commits are summarized through filters and repository, and may override
 * setupPreferablePaths and fetchCommitDetails.
 */
abstract class GenerateCommitSummary(val project: Project) {

  /**
   * Read inside the task's run method, which executes off the UI thread as this annotation
   * requires.
   */
  @get:RequiresBackgroundThread
  abstract val repository: GitRepository

  @get:Nls
  abstract val generatedFileName: String

  /**
   * Does nothing by default; generateContent calls it first, before any commits are fetched.
   */
  open suspend fun setupPreferablePaths(project: Project) = Unit

  abstract val filters: VcsLogFilterCollection

  /**
   * The lazy delegate evaluates filters once, so the commit fetch, every link and the editor user
   * data all see the same collection even if a subclass getter builds a new one on each call.
   */
  private val filterCollection by lazy { filters }

  /**
   * Returns null when prepareAiForUse reports the AI is not ready; otherwise the caller still has
   * to queue the returned task.
   */
  fun createTask(): Task.Backgroundable? {
    if (!prepareAiForUse(project)) {
      return null
    }
    // Captured outside the anonymous object so the activity is tagged with the concrete subclass,
    // not the anonymous Task class.
    val clazz = javaClass
    return object : Task.Backgroundable(project, LLMBundle.message("dialog.title.ai.generated.summary.generating.summary"), true) {
      override fun run(indicator: ProgressIndicator) {
        val repository = this@GenerateCommitSummary.repository
        val activity = CommonLoggerService.getInstance().createCommitSummaryActivity(project, clazz)
        // Bridges the suspend pipeline into the blocking run method; a null result means some
        // request failed or streaming broke.
        val text = runBlockingCancellable {
          GenerateContentTask(this@GenerateCommitSummary, indicator, activity, repository)()
        }
        // The finish event is logged even for a null result, before the user is notified.
        CommonLoggerService.getInstance().logCommitSummaryGenerationFinished(activity, text)
        notifyOnCompleted(activity, repository, text)
      }
    }
  }

  private fun notifyOnCompleted(activity: CompositeStatisticsIdeActivity, repository: GitRepository, text: String?) {
    // On failure only a warning is shown, with no action to open anything.
    if (text == null) {
      VcsNotifier.STANDARD_NOTIFICATION.createNotification(
        LLMBundle.message("action.ai.generated.summary.notification.error.title"),
        LLMBundle.message("action.ai.generated.summary.notification.error.content"),
        NotificationType.WARNING
      ).notify(project)
      return
    }
    val notification = VcsNotifier.STANDARD_NOTIFICATION.createNotification(
      LLMBundle.message("action.ai.generated.summary.notification.title.commits.summary"),
      LLMBundle.message("action.ai.generated.summary.notification.content.ai.successfully.generated.summary"),
      NotificationType.INFORMATION
    )
    // Each click creates an in-memory markdown file holding the text and opens it with a preview.
    notification.addAction(NotificationAction.createSimple(LLMBundle.message("action.ai.generated.summary.notification.content.show")) {
      val file = LightVirtualFile(this@GenerateCommitSummary.generatedFileName,
                                  FileTypeRegistry.getInstance().getFileTypeByExtension("md"),
                                  text)
      // The first editor returned for the file is cast to TextEditorWithPreview so user data can
      // be attached to it.
      val editor = TextEditorWithPreview.openPreviewForFile(project, file).first() as TextEditorWithPreview
      // getActivity later reads this key from the selected editor, and the two other keys are
      // public for code that acts on the opened summary.
      editor.putUserData(ACTIVITY_ID_KEY, activity)
      editor.putUserData(FILTER_COLLECTION, filterCollection)
      editor.putUserData(REPOSITORY, repository)
      // Closing the editor sets the per-project flag that isFiltersInitialized reads.
      Disposer.register(editor) { markFiltersInitialized(project) }
      // Expiring the notification after opening stops the action from being used again.
      notification.expire()
    })
    notification.notify(project)
  }

  internal suspend fun generateContent(
    indicator: ProgressIndicator,
    activity: CompositeStatisticsIdeActivity,
    repository: GitRepository,
  ): String? {
    // Switched to determinate so the fractions set in generateSummary are shown.
    indicator.isIndeterminate = false
    setupPreferablePaths(project)
    val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
    val commitMetadata = withContext(Dispatchers.Default) {
      CommitMetadataTask(this@GenerateCommitSummary, repository)()
    }
    // The all-commits section is produced before the per-author one, and a null from either drops
    // the whole result. With no commits, the first section is the localized no-commits text and
    // the second is empty, so the result ends with a blank line.
    val allCommitsSummary = generateAllCommitsSummary(project, indicator, tokenizer, commitMetadata, activity) ?: return null
    val perUserCommitsSummary = generateUserCommits(project, indicator, tokenizer, commitMetadata, activity) ?: return null
    return "$allCommitsSummary\n\n$perUserCommitsSummary"
  }

  private suspend fun generateUserCommits(
    project: Project,
    indicator: ProgressIndicator,
    tokenizer: Tokenizer,
    commitMetadata: List<VcsCommitMetadata>,
    activity: CompositeStatisticsIdeActivity,
  ): String? {
    // The map keeps authors in the order their first commit appears in the metadata.
    val perUserCommits = getUserCommits(commitMetadata)
    val perUserGeneratedMessages = ArrayList<String>()
    for ((index, entry) in perUserCommits.entries.withIndex()) {
      // Unlike the all-commits path, an author's joined messages are sent without token trimming.
      val concatenatedMessage = entry.value.joinToString("\n")
      CommonLoggerService.getInstance().logCommitSummary(
        activity,
        entry.value.size,
        concatenatedMessage.length,
        AIAssistantEventLogger.COMMIT_SUMMARY_USER_GENERATING,
      )
      // The fraction starts again from the beginning here; with three authors the second sets 2 /
      // 3 ≈ 0.667.
      val generatedMessage = generateSummary(
        project,
        indicator,
        activity,
        tokenizer,
        userInstruction,
        concatenatedMessage,
        LLMBundle.message("progress.details.generating.summary", 1, entry.key.name),
        (index + 1) * 1.0 / perUserCommits.size
      ) ?: return null
      // Each author's section starts with a link that opens the log filtered to that author's name
      // and email.
      val url = getUserURL(generatedMessage.length, commitMetadata, entry.key)
      perUserGeneratedMessages
        .add("${entry.key.name} [Commits](${url})\n\n${generatedMessage} ${getScoreLinks(generatedMessage.length, isAllSummary = false)}")
    }
    return perUserGeneratedMessages.joinToString("\n\n")
  }

  private suspend fun generateAllCommitsSummary(
    project: Project,
    indicator: ProgressIndicator,
    tokenizer: Tokenizer,
    commitMetadata: List<VcsCommitMetadata>,
    activity: CompositeStatisticsIdeActivity,
  ): String? {
    // Returns text rather than null for an empty list, so an empty history is not reported as a
    // failure.
    if (commitMetadata.isEmpty()) {
      return LLMBundle.message("action.ai.generated.summary.no.commits")
    }
    val allCommitMessages = getAllCommitMessages(commitMetadata, tokenizer)
    CommonLoggerService.getInstance().logCommitSummary(
      activity,
      commitMetadata.size,
      allCommitMessages.joinToString("\n").length,
      AIAssistantEventLogger.COMMIT_SUMMARY_ALL_GENERATING,
    )
    val allCommitsSummary = ArrayList<String>()
    // One request per chunk; the chunk replies are joined with newlines into a single section.
    for ((index, concatenatedMessages) in allCommitMessages.withIndex()) {
      val text = concatenatedMessages.joinToString("\n")
      CommonLoggerService.getInstance().logCommitSummary(
        activity,
        concatenatedMessages.size,
        text.length,
        AIAssistantEventLogger.COMMIT_SUMMARY_ALL_CHUNK_GENERATING
      )
      val generatedMessage = generateSummary(
        project,
        indicator,
        activity,
        tokenizer,
        allCommitsInstruction,
        text,
        LLMBundle.message("progress.details.generating.summary", 0, ""),
        (index + 1) * 1.0 / allCommitMessages.size
      ) ?: return null
      allCommitsSummary.add(generatedMessage)
    }
    val allCommitsMessage = allCommitsSummary.joinToString("\n")
    val url = getCommitsURL(allCommitsMessage.length)
    return "${LLMBundle.message("summary.text.all.commits.title")} [${LLMBundle.message("action.ai.generated.summary.commits.link")}](${url})\n\n${allCommitsMessage} ${getScoreLinks(allCommitsMessage.length, isAllSummary = true)}"
  }

  private fun getUserURL(generatedMessageLength: Int, commitMetadata: List<VcsCommitMetadata>, user: VcsUser): String {
    // Matches on both name and email among the authors of the same metadata that getUserCommits
    // grouped, then builds one URL for the first match.
    val commitsPerUser = commitMetadata.groupBy { it.author }
    val urls = commitsPerUser.filter { it.key.name == user.name }.filter { it.key.email == user.email }.keys
      .associateWith { getCommitsURL(generatedMessageLength, it) }
    return urls.values.first()
  }

  private fun getScoreLinks(generatedMessageLength: Int, isAllSummary: Boolean): String {
    return "[Like](${getScoreURL(generatedMessageLength, isLike = true, isAllSummary = isAllSummary)}) [Dislike](${getScoreURL(generatedMessageLength, isLike = false, isAllSummary = isAllSummary)})"
  }

  private suspend fun generateSummary(
    project: Project,
    indicator: ProgressIndicator,
    activity: CompositeStatisticsIdeActivity,
    tokenizer: Tokenizer,
    instruction: String,
    commitInput: String,
    @NlsContexts.ProgressDetails indicatorText2: String,
    fraction: Double,
  ): String? {
    // Progress text and fraction are updated before checkCanceled, so a cancelled task throws
    // before sending another request.
    indicator.text2 = indicatorText2
    indicator.fraction = fraction
    indicator.checkCanceled()

    val chat = LLMChat.build(SummaryChatConfigurer(tokenizer, instruction, commitInput))
    val response = sendChatRequest(project, chat, activity) ?: return null
    val stringBuilder = StringBuilder()
    try {
      // Streamed pieces are appended into the builder; an SSE exception during streaming returns
      // null and discards partial text.
      response.collect(SummaryStreamCollector<LLMStreamData>(stringBuilder))
    }
    catch (e: ContinuousSSEExceptionEvent) {
      return null
    }
    val generatedMessage = stringBuilder.toString()
    CommonLoggerService.getInstance().logCommitSummaryGenerationResponseReceived(project, generatedMessage)
    // Keeps only the text between the first pair of ``` fences, or the whole reply when there is
    // none. For "Intro ```\nfoo\n``` end" this gives "\nfoo\n", which prefixByQuote turns into ">
    // foo\n> ".
    val substring = generatedMessage.substringAfter("```").substringBefore("```")
    return prefixByQuote(substring)
  }

  private suspend fun sendChatRequest(
    project: Project,
    chat: LLMChat,
    activity: CompositeStatisticsIdeActivity,
  ): Flow<LLMStreamData>? {
    return try {
      // Budget usage is logged before the request, and the model profile is fixed here for every
      // call.
      AIFeatureBudgetStatistics.logFeatureBudgetSent(project, AIFeatureBudgetStatistics.CommitSummaryGeneration, chat)
      val profileID = OpenAIProfileIDs.Chat.chatGPT16k
      CommonLoggerService.getInstance().logCommitSummaryGenerationRequestSent(activity, profileID, chat)
      sendGrazieChatRequest(
        project,
        GENERATE_COMMIT_SUMMARY_PROMPT_ID,
        chat,
        profileID
      )
    }
    catch (e: ContinuousSSEExceptionEvent) {
      null
    }
  }

  /**
   * Read from Registry on every access, so changed instructions take effect on the next generation
   * without a restart.
   */
  private val userInstruction get() = Registry.stringValue("llm.generate.commits.summary.instruction")

  private val allCommitsInstruction
    get() = Registry.stringValue("llm.generate.all.commits.summary.instruction")

  private fun getUserCommits(vcsCommitMetadata: List<VcsCommitMetadata>): Map<VcsUser, List<String>> =
    vcsCommitMetadata.groupBy { it.author }.mapValues { (_, v) -> v.map { it.fullMessage } }

  /**
   * Concatenates the commit messages of each author and splits them into chunks
   * that fit the model size limit together with the instruction.
   *
   * @return The chunks of per-author commit messages.
   */
  private fun getAllCommitMessages(
    vcsCommitMetadata: List<VcsCommitMetadata>,
    tokenizer: Tokenizer,
  ): List<List<String>> {
    // Each author's full messages are joined into one string, one entry per author.
    val commitMessages = vcsCommitMetadata.groupBy { it.author }
      .mapValues { (_, v) -> v.map { it.fullMessage } }
      .mapValues { (_, v) -> v.joinToString("\n") }

    // Starts with one empty chunk so last() always exists inside the loop.
    val commitChunks = mutableListOf<MutableList<String>>(mutableListOf<String>())

    for ((_, concatenatedCommits) in commitMessages) {
      // Each author's text is first cut to MODEL_LIMIT tokens by the companion extension.
      val concatenatedCommitsTrimmedToLimit = tokenizer.trim(concatenatedCommits)
      val concatenatedCommitsLast = commitChunks.last().joinToString("\n")

      // An author joins the current chunk when it is empty or when instruction plus chunk plus
      // this author counts at most MODEL_LIMIT tokens; otherwise a new chunk starts. For example,
      // 3000 tokens already counted plus 1500 for the next author is 4500 > 4096, so that author
      // opens a new chunk.
      if (commitChunks.last().isEmpty() ||
          tokenizer.count(allCommitsInstruction + "\n\n" + concatenatedCommitsLast + "\n" + concatenatedCommitsTrimmedToLimit) <=
          MODEL_LIMIT) {
        commitChunks.last().add(concatenatedCommitsTrimmedToLimit)
      }
      else {
        commitChunks.add(mutableListOf(concatenatedCommitsTrimmedToLimit))
      }
    }

    return commitChunks
  }

  /**
   * At most 100 commits matching the shared filters are taken; their hashes are then resolved to
   * full metadata through Git.
   */
  open fun fetchCommitDetails(project: Project, repository: GitRepository): List<VcsCommitMetadata> {
    val root = repository.root
    val provider = VcsProjectLog.getLogProviders(project)[root]!!
    val dataPack = provider.getCommitsMatchingFilter(root, filterCollection, 100)
    val hashes = dataPack.map { (it.id as Hash).asString() }
    return GitHistoryUtils.collectCommitsMetadata(project, root, *hashes.toTypedArray())!!
  }

  private fun getCommitsURL(generatedMessageLength: Int, vcsUser: VcsUser? = null): String {
    val tabIdParameters = "&${TAB_ID}=${this.javaClass.simpleName}"
    val generatedMessageParameters = "${GENERATED_MESSAGE_LENGTH}=${generatedMessageLength}"
    // Name and email are URL-encoded so spaces and symbols survive in the query.
    val userParameters = vcsUser?.let {
      "&${VCS_USER}=${URLEncoder.encode(it.name, Charsets.UTF_8)}&${VCS_EMAIL}=${URLEncoder.encode(it.email, Charsets.UTF_8)}"
    } ?: ""
    val rangesParameters = filterCollection.get(RANGE_FILTER)?.let { filter ->
      "&${RANGE_FILTER.name}=${filter.ranges.joinToString(",", transform = RefRangeFormatter)}"
    } ?: ""
    val hashesParameters = filterCollection.get(HASH_FILTER)?.let { filter ->
      "&${HASH_FILTER.name}=${filter.hashes.joinToString(" ")}"
    } ?: ""
    // Dates are written as epoch milliseconds from Date.time; a missing bound appears as the text
    // "null".
    val dateParameters = filterCollection.get(DATE_FILTER)?.let { filter ->
      "&${DATE_FILTER.name}=${filter.after?.time},${filter.before?.time}"
    } ?: ""
    // The parameter is dropped when the joined file list is blank, including when the filter is
    // absent.
    val pathParameters = filterCollection[STRUCTURE_FILTER]?.files?.joinToString(",").takeIf {
      it?.isNotBlank() == true
    }?.let {
      "&${STRUCTURE_FILTER.name}=${it}"
    } ?: ""
    val rootParameters = filterCollection[ROOT_FILTER]?.roots?.joinToString(",", transform = RootPathFormatter).takeIf {
      it?.isNotBlank() == true
    }?.let {
      "&${ROOT_FILTER.name}=${it}"
    } ?: ""
    return "${VCS_SCHEME}://${VCS_ACTION}?${generatedMessageParameters}${tabIdParameters}${userParameters}${rangesParameters}${hashesParameters}${dateParameters}${pathParameters}${rootParameters}"
  }

  companion object {
    /**
     * Token budget used both for trimming each author's text and for the chunk-size check.
     */
    private const val MODEL_LIMIT = 4096
    private const val AI_GENERATED_COMMITS_SUMMARY_RECENT_PATHS_INITIALIZED = "AI_GENERATED_COMMITS_SUMMARY_RECENT_PATHS_INITIALIZED"
    const val GENERATED_MESSAGE_LENGTH = "generated_message_length"
    const val ALL_SUMMARY = "all_summary"
    const val VCS_SCHEME = "vcs"
    const val VCS_ACTION = "open_log"
    const val VCS_USER = "user"
    const val VCS_EMAIL = "email"
    const val TAB_ID = "tab_id"
    const val SCORE_SCHEME = "log"
    const val SCORE_ACTION = "score"
    const val SCORE_TYPE = "type"
    const val SCORE_LIKE = "like"
    const val SCORE_DISLIKE = "dislike"
    private val ACTIVITY_ID_KEY = Key.create<CompositeStatisticsIdeActivity>("ACTIVITY_ID")
    val FILTER_COLLECTION: Key<VcsLogFilterCollection> = Key.create("FILTER_COLLECTION")
    val REPOSITORY: Key<GitRepository> = Key.create("REPOSITORY")

    private fun getScoreURL(generatedMessageLength: Int, isLike: Boolean, isAllSummary: Boolean): String {
      return buildString {
        append("$SCORE_SCHEME://$SCORE_ACTION")
        append("?&${ALL_SUMMARY}=${isAllSummary}")
        append("&${GENERATED_MESSAGE_LENGTH}=${generatedMessageLength}")
        append("&${SCORE_TYPE}=${if (isLike) SCORE_LIKE else SCORE_DISLIKE}")
      }
    }

    /**
     * Called when the summary editor is disposed.
     */
    fun markFiltersInitialized(project: Project) {
      PropertiesComponent.getInstance(project).setValue(AI_GENERATED_COMMITS_SUMMARY_RECENT_PATHS_INITIALIZED, true)
    }

    fun isFiltersInitialized(project: Project): Boolean {
      return PropertiesComponent.getInstance(project).getBoolean(AI_GENERATED_COMMITS_SUMMARY_RECENT_PATHS_INITIALIZED)
    }

    /**
     * Maps each stored structure-filter value to a FilePath; null is passed through when
     * getFilterValues returns null.
     */
    fun getSavedPaths(project: Project): List<FilePath>? {
      return project.service<GenerateCommitsSummaryLogProperties>()
        .getFilterValues(STRUCTURE_FILTER.name)
        ?.map { VcsLogClassicFilterUi.FileFilterModel.extractPath(it) }
    }

    /**
     * Collects the project roots that are under Git into a set.
     */
    fun Project.getRootSet(): Set<VirtualFile> {
      return ProjectLevelVcsManager.getInstance(this).getRootsUnderVcs(GitVcs.getInstance(this)).toSet()
    }

    /**
     * Expects the selected editor to be a TextEditorWithPreview such as the one opened by the Show
     * action; otherwise the cast throws.
     */
    fun getActivity(project: Project): CompositeStatisticsIdeActivity? {
      val editor = FileEditorManager.getInstance(project).selectedEditor as TextEditorWithPreview
      return editor.getUserData(ACTIVITY_ID_KEY)
    }

    /**
     * Turns the text into a markdown blockquote, for example "a\nb" becomes "> a\n> b". Leading
     * newlines are stripped before the markers are added.
     */
    private fun prefixByQuote(text: String) = "> ${text.trimStart('\n').split("\n").joinToString("\n> ")}"

    /**
     * The inner call resolves to the two-argument trim of Tokenizer, with the limit fixed to
     * MODEL_LIMIT.
     */
    internal fun Tokenizer.trim(text: String): String {
      return trim(text, MODEL_LIMIT)
    }
  }

}
