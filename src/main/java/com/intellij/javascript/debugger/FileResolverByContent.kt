/*
 * Maps a debugger source URL to a project file, choosing among candidates the one whose bytes are
 * most similar to the script content reported at runtime. resolveFileBySourceUrl gathers
 * candidates by node_modules-relative path, then by file name through the file name index, then by
 * that name plus .js. With content, it hands the candidates to selectMostSimilarFile, which trims
 * any webpack footer and scores each file, reading the script tag of vue files through
 * getScriptTagContent.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager
import com.intellij.lang.javascript.JSMinifiedFileUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.SimilarityIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.PathUtil
import com.intellij.util.PathUtilRt
import com.intellij.util.Url
import com.intellij.xml.util.HtmlUtil
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

/**
 * Minimum percentage for both the size ratio of two contents and the normalized similarity score;
 * a candidate must beat it to be chosen.
 */
private const val RENAME_SCORE = 60

/**
 * Captures everything after the first node_modules segment, so /app/node_modules/lodash/index.js
 * yields lodash/index.js.
 */
private val MODULE_NAME_PATTERN: Pattern = Pattern.compile("[\\\\/]node_modules[\\\\/](.+)$")

fun resolveFileBySourceUrl(project: Project, url: Url, sourceContent: String?): VirtualFile? {
    // Without content an http or https URL is not resolved at all; other schemes may still match
    // by a unique name.
    if (sourceContent.isNullOrEmpty() &&
            (url.scheme == "http" || url.scheme == "https")) {
        return null
    }

    val fileName = PathUtilRt.getFileName(url.path)
    if (fileName.isEmpty()) {
        return null
    }

    val scope = ProjectScope.getAllScope(project)
    var files: Collection<VirtualFile> = emptyList()

    val matcher = MODULE_NAME_PATTERN.matcher(url.path)
    if (matcher.find()) {
        if (matcher.groupCount() >= 1) {
            val pathInNmDir = matcher.group(1)
            if (pathInNmDir != null) {
                val nmManager = NodeModulesDirectoryManager.getInstance(project)
                // The same relative path is tried in each node_modules directory the project
                // knows; directories lacking it are dropped.
                files = nmManager.nodeModulesDirs.mapNotNull { nodeModulesDir ->
                    nodeModulesDir.findFileByRelativePath(pathInNmDir)
                }
            }
        }
    }

    if (files.isEmpty()) {
        // Name lookup runs only when the node_modules lookup found nothing, and reading the index
        // needs a read action.
        files = runReadAction { FilenameIndex.getVirtualFilesByName(fileName, scope) }
    }
    // An extensionless name such as main is retried as main.js.
    if (files.isEmpty() && PathUtil.getFileExtension(fileName) == null) {
        files = runReadAction { FilenameIndex.getVirtualFilesByName("$fileName.js", scope) }
    }

    if (files.isNotEmpty()) {
        if (sourceContent.isNullOrEmpty()) {
            // Without content there is nothing to compare, so only a single unambiguous candidate
            // is returned.
            if (files.count() == 1) {
                return files.first()
            }
        } else {
            val file = selectMostSimilarFile(files, sourceContent, project)
            if (file != null) {
                return file
            }
        }
    }
    return null
}

private fun cutOffWebpackFooter(sourceContent: CharSequence): CharSequence {
    val footerIndex = sourceContent.indexOf(
        "WEBPACK FOOTER", maxOf(0, sourceContent.length - 300))
    if (footerIndex >= 0) {
        var lastNonSpaceIndex = -1
        for (i in footerIndex - 1 downTo 1) {
            val c = sourceContent[i]
            if (c == '/' || c == '*') {
                lastNonSpaceIndex = i
            } else if (!c.isWhitespace()) {
                break
            }
        }
        return if (lastNonSpaceIndex > 0) sourceContent.subSequence(0, lastNonSpaceIndex) else sourceContent
    }
    return sourceContent
}

/**
 * Returns the non-directory file with the highest normalized score above RENAME_SCORE, or null; on
 * ties the earlier file stays, since only a strictly higher score replaces the match.
 */
fun selectMostSimilarFile(files: Collection<VirtualFile>, source: CharSequence, project: Project? = null): VirtualFile? {
    // the webpack footer is not taken into account
    val sourceBytes = cutOffWebpackFooter(source).toString().toByteArray()

    // Built lazily once from the source and reused for every candidate that is not byte-identical.
    var sourceIndex: SimilarityIndex? = null

    var matchedFile: VirtualFile? = null
    var lastMatchedScore = RENAME_SCORE

    fun compare(file: VirtualFile, fileScriptContent: ByteArray) {
        // Skips candidates whose sizes differ too much: 500 and 1000 bytes give 50 percent, below
        // 60.
        if (min(sourceBytes.size, fileScriptContent.size) * 100 / max(sourceBytes.size, fileScriptContent.size) < RENAME_SCORE) {
            return
        }

        // minified files are not compared
        if (project != null && runReadAction { JSMinifiedFileUtil.isFileMinified(file, project) }) {
            return
        }

        val max = 10000
        var score = if (sourceBytes.contentEquals(fileScriptContent)) max
        else {
            if (sourceIndex == null) {
                sourceIndex = SimilarityIndex(sourceBytes)
            }

            sourceIndex!!.score(SimilarityIndex(fileScriptContent))
        }

        // apply one-hundredth change so that if 100% matched, then anyway is more than lastMatchedScore
        score = ((score * 99) + 100) / max
        if (score > lastMatchedScore) {
            matchedFile = file
            lastMatchedScore = score
        }
    }

    for (file in files) {
        if (file.isDirectory) {
            continue
        }

        // A vue file is compared twice, first by its script tag content and then by its whole
        // bytes; the better of the two counts.
        if (project != null && isVueFile(file)) {
            val content = getScriptTagContent(project, file)
            compare(file, content)
        }

        val content = file.contentsToByteArray()
        compare(file, content)
    }
    return matchedFile
}

/**
 * Returns the text of the single script tag of an XML-based file; with no tag, several tags or a
 * non-XML PSI file, the whole file's bytes are returned.
 */
private fun getScriptTagContent(project: Project, file: VirtualFile): ByteArray {
    return runReadAction {
        val psiFile = PsiManager.getInstance(project).findFile(file)
        if (psiFile !is XmlFile) {
            file.contentsToByteArray()
        }
        else {
            val scriptTag = PsiTreeUtil.findChildrenOfType(psiFile, XmlTag::class.java)
                    .filter { HtmlUtil.isScriptTag(it) }
            if (scriptTag.size != 1) {
                file.contentsToByteArray()
            }
            else {
                val bytes = scriptTag[0].value.text?.toByteArray()
                bytes!!
            }
        }
    }
}

fun isVueFile(file: VirtualFile): Boolean {
    // Decided by the file type's default extension, not by the file name.
    return file.fileType.defaultExtension == "vue"
}
