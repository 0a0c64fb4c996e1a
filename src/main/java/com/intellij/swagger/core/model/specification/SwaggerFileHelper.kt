/*
 * Decides whether a YAML or JSON file is a Swagger 2, OpenAPI 3.0, OpenAPI 3.1 or AsyncAPI 2
 * specification and wraps recognised files in specification file objects. Detection first applies
 * cheap gates (file type, size, base name or keyword presence), then checks for a version-header
 * regex in the text in a fixed order. Results are cached per PsiFile and dropped when the
 * project's YAML/JSON modification tracker changes. getOrComputeSpecificationType tries, in order,
 * an explicitly given type, a user-defined type keyed by file URL, text detection, and structural
 * detection.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.ide.scratch.ScratchUtil
import com.intellij.json.JsonFileType
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.createPointer
import com.intellij.swagger.core.getYamlJsonModificationTracker
import com.intellij.swagger.core.index.getAllOpenApiIndexedFiles
import com.intellij.swagger.core.index.getIndexedSpecificationType
import com.intellij.swagger.core.index.isIndexingRightNow
import com.intellij.swagger.core.model.SwUserDefinedSpecifications
import com.intellij.swagger.core.model.computeSecondarySpecificationType
import com.intellij.swagger.core.model.specification.asyncapi.AsyncapiSpecificationFile
import com.intellij.swagger.core.model.specification.light.LightSpecificationFileUtils
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3LightSpecificationFile
import com.intellij.swagger.core.model.specification.openapi.v31.Openapi31LightSpecificationFile
import com.intellij.swagger.core.model.specification.swagger.v2.Swagger2LightSpecificationFile
import com.intellij.swagger.core.traverser.SwTreeUtil
import org.jetbrains.yaml.YAMLFileType

object SwaggerFileHelper {
    /**
     * Cache key for the primary (text-based) type stored on the PsiFile; the secondary type is
     * cached without this key.
     */
    private val SPECIFICATION_TYPE_KEY: Key<CachedValue<SwSpecificationType>> = Key.create("swSpecificationType")

    /**
     * Collects all specification files (swagger, openapi, asyncapi) indexed in the given scope
     */
    fun collectSpecificationFiles(
        project: Project,
        searchScope: GlobalSearchScope,
        specificationFilter: (SwSpecificationFile) -> Boolean = { true }
    ): Sequence<SwSpecificationFile> {
        // The sequence is lazy, and files with no recognised type are dropped by mapNotNull before
        // the caller's filter sees them.
        return getAllOpenApiIndexedFiles(searchScope)
            .mapNotNull { getSpecificationFileFor(it, project) }
            .filter { specificationFilter(it) }
    }

    /**
     * Method returns non-null specification file if given VirtualFile exists on disk and parsed
     */
    fun getSpecificationFileFor(
        virtualFile: VirtualFile?,
        project: Project?,
        isLight: Boolean = true,
        isRemote: Boolean = false
    ): SwSpecificationFile? {
        // An invalid file returns null before any PSI lookup is attempted.
        if (virtualFile == null || project == null || !virtualFile.isValid) return null
        val psiFile = PsiManager.getInstance(project).findFile(virtualFile) ?: return null

        return createSpecificationFile(psiFile, virtualFile, project, isLight, isRemote)
    }

    /**
     * Method returns non-null specification file if given `PsiFile` exists on disk and parsed
     */
    fun createSpecificationFile(
        psiFile: PsiFile,
        virtualFile: VirtualFile,
        project: Project,
        isLight: Boolean = true,
        isRemote: Boolean = false
    ): SwSpecificationFile? {
        // In light mode the type comes from the index; otherwise it is computed from text and
        // cached through getOrComputePrimarySpecificationType.
        val specificationType =
            if (isLight) getIndexedSpecificationType(virtualFile, project)
            else getOrComputePrimarySpecificationType(project, psiFile, virtualFile)

        if (!isLight) {
            // In non-light mode the result is whatever SwSpecificationFile SwTreeUtil finds for
            // the PsiFile, or null.
            return SwTreeUtil.getParentOfType(psiFile, SwSpecificationFile::class.java, true)
        }

        // All light wrappers get the same pointer; the AsyncAPI wrapper ignores isRemote, and
        // UNKNOWN or any unlisted type yields null.
        val filePointer = psiFile.createPointer()
        return when (specificationType) {
            is SwSpecificationType.Swagger2Family -> Swagger2LightSpecificationFile(filePointer, isRemote)
            is SwSpecificationType.OpenAPI30Family -> Openapi3LightSpecificationFile(filePointer, isRemote)
            is SwSpecificationType.OpenAPI31Family -> Openapi31LightSpecificationFile(filePointer, isRemote)
            is SwSpecificationType.AsyncAPIFamily -> AsyncapiSpecificationFile(filePointer)
            else -> null
        }
    }

    /**
     * Branch order decides ties: text containing both `swagger: 2.0` and `openapi: 3.0.1` is
     * classified SWAGGER_2. With a null psiFile, the keyword gate is skipped and the version
     * checks read the file from disk.
     */
    internal fun computeSpecificationType(virtualFile: VirtualFile, psiFile: PsiFile? = null): SwSpecificationType = when {
        !isSuitableFile(virtualFile, psiFile) -> SwSpecificationType.UNKNOWN
        isSwagger2File(virtualFile, psiFile) -> SwSpecificationType.SWAGGER_2
        isOpenapi3File(virtualFile, psiFile) -> SwSpecificationType.OPENAPI_3
        isOpenapi31File(virtualFile, psiFile) -> SwSpecificationType.OPENAPI_3_1
        isAsyncapi2File(virtualFile, psiFile) -> SwSpecificationType.ASYNCAPI_2_6
        else -> SwSpecificationType.UNKNOWN
    }

    /**
     * See the description of related methods: [getOrComputePrimarySpecificationType], [getOrComputeSecondarySpecificationType]
     */
    internal fun getOrComputeSpecificationType(virtualFile: VirtualFile, psiFile: PsiFile): SwSpecificationType {
        // An explicitly given type wins over every other source, even the file type check.
        val givenSpecificationType = LightSpecificationFileUtils.getGivenSpecificationType(psiFile)
        if (givenSpecificationType != null) {
            return givenSpecificationType
        }

        val project = psiFile.project
        // Files that are not YAML, JSON or YAML/JSON-named scratches are rejected before the
        // user-defined settings or the caches are consulted.
        if (!isSuitableFileType(virtualFile)) return SwSpecificationType.UNKNOWN

        val fileUrl = virtualFile.url
        val userDefinedType = getUserDefinedSpecificationType(project, fileUrl)
        // A user-defined type overrides content detection: a file marked by the user keeps that
        // type even if its header reads `openapi: 3.0.1`.
        if (userDefinedType !is SwSpecificationType.UNKNOWN) return userDefinedType

        val primaryType = getOrComputePrimarySpecificationType(project, psiFile, virtualFile)
        if (primaryType !is SwSpecificationType.UNKNOWN) return primaryType

        // Structural detection runs only when the version header gave no answer, for example for a
        // file that holds only part of a specification.
        return getOrComputeSecondarySpecificationType(psiFile)
    }

    /**
     * Caches the result on the PsiFile under SPECIFICATION_TYPE_KEY and recomputes it after the
     * YAML/JSON tracker changes; the final false is the trackValue flag of getCachedValue.
     */
    internal fun getOrComputePrimarySpecificationType(project: Project, psiFile: PsiFile, virtualFile: VirtualFile): SwSpecificationType =
        CachedValuesManager.getManager(project).getCachedValue(
            psiFile,
            SPECIFICATION_TYPE_KEY,
            object : CachedValueProvider<SwSpecificationType> {
                override fun compute(): CachedValueProvider.Result<SwSpecificationType> {
                    val result = computeSpecificationType(virtualFile, psiFile)
                    return CachedValueProvider.Result.create(result, project.getYamlJsonModificationTracker())
                }
            },
            false
        )

    /**
     * Method tries to compute specification type using its structure.
     * Returns `UNKNOWN` while indexing is in progress.
     */
    internal fun getOrComputeSecondarySpecificationType(specificationPart: PsiFile): SwSpecificationType {
        val project = specificationPart.project
        // During indexing, UNKNOWN is returned without being cached, so the first call after
        // indexing finishes computes the real value.
        if (project.isIndexingRightNow()) return SwSpecificationType.UNKNOWN
        // This overload keys the cache by the provider's class, so it stays separate from
        // SPECIFICATION_TYPE_KEY.
        return CachedValuesManager.getManager(project).getCachedValue(
            specificationPart,
            object : CachedValueProvider<SwSpecificationType> {
                override fun compute(): CachedValueProvider.Result<SwSpecificationType> {
                    val result = computeSecondarySpecificationType(specificationPart)
                    return CachedValueProvider.Result.create(result, project.getYamlJsonModificationTracker())
                }
            }
        )
    }

    /**
     * The lookup is keyed by the file's URL string, so it matches only the exact URL that was
     * stored in the project service.
     */
    internal fun getUserDefinedSpecificationType(project: Project, fileUrl: String): SwSpecificationType =
        project.service<SwUserDefinedSpecifications>().getSpecificationType(fileUrl)

    private fun isSpecificationFastCheck(virtualFile: VirtualFile, psiFile: PsiFile): Boolean {
        // A matching base name short-circuits the check, so `openapi.yaml` passes even if it never
        // mentions the keyword.
        when (virtualFile.nameWithoutExtension) {
            "swagger" -> return true
            "openapi" -> return true
            "asyncapi" -> return true
        }

        val fileText = psiFile.text
        if (fileText != null && fileText.isNotBlank()) {
            // This is a plain case-sensitive substring test: `Swagger` in a title does not pass,
            // but any occurrence of `openapi`, such as inside a URL, does.
            return fileText.contains("swagger") || fileText.contains("openapi") || fileText.contains("asyncapi")
        }

        return false
    }

    // If virtual file loaded from disk, then it has standard lang fileType
    // If virtual file is in scratch folder, fileType may be PlainText or JSON or YAML or ???
    // We want to determine its type by extension instead
    internal fun isSuitableFileType(virtualFile: VirtualFile): Boolean = when {
        virtualFile.fileType is YAMLFileType -> true
        virtualFile.fileType is JsonFileType -> true
        // Scratch files are judged by extension alone, so `spec.yml` passes even if its fileType
        // is plain text.
        ScratchUtil.isScratch(virtualFile) -> {
            when (virtualFile.extension) {
                "yaml", "yml", "json" -> true
                else -> false
            }
        }
        else -> false
    }

    private fun isSuitableFile(virtualFile: VirtualFile, psiFile: PsiFile?): Boolean {
        // The cheap checks run before the text is read, and a too-large file is rejected before
        // any keyword search on its content.
        return !virtualFile.isDirectory && virtualFile.isValid &&
            isSuitableFileType(virtualFile) &&
            !SingleRootFileViewProvider.isTooLargeForIntelligence(virtualFile) &&
            (psiFile == null || isSpecificationFastCheck(virtualFile, psiFile))
    }

    private fun isSwagger2File(virtualFile: VirtualFile, psiFile: PsiFile?): Boolean {
        return isSpecificationFileOfKind(SWAGGER_2_PATTERN, virtualFile, psiFile)
    }

    private fun isOpenapi3File(virtualFile: VirtualFile, psiFile: PsiFile?): Boolean {
        return isSpecificationFileOfKind(OPENAPI_3_0_PATTERN, virtualFile, psiFile)
    }

    private fun isOpenapi31File(virtualFile: VirtualFile, psiFile: PsiFile?): Boolean {
        return isSpecificationFileOfKind(OPENAPI_3_1_PATTERN, virtualFile, psiFile)
    }

    private fun isAsyncapi2File(virtualFile: VirtualFile, psiFile: PsiFile?): Boolean {
        return isSpecificationFileOfKind(ASYNCAPI_2_PATTERN, virtualFile, psiFile)
    }

    private fun isSpecificationFileOfKind(
        specificationVersionPattern: Regex,
        virtualFile: VirtualFile,
        psiFile: PsiFile?
    ): Boolean {
        // Without PSI text, fall back to the file content on disk
        val text = psiFile?.text
        if (text != null) {
            // The match is unanchored, so a version header anywhere in the text counts, including
            // a nested or quoted one.
            return text.contains(specificationVersionPattern)
        }
        return LoadTextUtil.loadText(virtualFile).contains(specificationVersionPattern)
    }
}


/**
 * The pattern is an optionally quoted key, a colon with optional whitespace, then an optionally
 * quoted version; both `swagger: 2.0` and `"swagger": "2.0"` match.
 */
private const val SPECIFICATION_VERSION_TEMPLATE = "[\"']?%s[\"']?\\s*:\\s*[\"']?%s[\"']?"
private const val VERSION_2_0 = "2\\.0"
/**
 * Filled into the AsyncAPI pattern: `asyncapi: 2.6.0` matches, as does a suffixed form such as
 * `2.6.0-rc1`.
 */
private const val VERSION_2 = "2.\\d\\.\\d+(-.+)?"
/**
 * A patch number is required: `openapi: 3.0.3` matches but `openapi: 3.0` does not.
 */
private const val VERSION_3_0 = "3\\.0\\.\\d+(-.+)?"
/**
 * Like the 3.0 pattern but for minor version 1, for example `openapi: 3.1.0`.
 */
private const val VERSION_3_1 = "3\\.1\\.\\d+(-.+)?"

/**
 * Each pattern is compiled once at load time and is also used outside this object by other code in
 * the module.
 */
internal val SWAGGER_2_PATTERN = String.format(SPECIFICATION_VERSION_TEMPLATE, "swagger", VERSION_2_0).toRegex()

internal val OPENAPI_3_0_PATTERN = String.format(SPECIFICATION_VERSION_TEMPLATE, "openapi", VERSION_3_0).toRegex()

internal val OPENAPI_3_1_PATTERN = String.format(SPECIFICATION_VERSION_TEMPLATE, "openapi", VERSION_3_1).toRegex()

internal val ASYNCAPI_2_PATTERN = String.format(SPECIFICATION_VERSION_TEMPLATE, "asyncapi", VERSION_2).toRegex()
