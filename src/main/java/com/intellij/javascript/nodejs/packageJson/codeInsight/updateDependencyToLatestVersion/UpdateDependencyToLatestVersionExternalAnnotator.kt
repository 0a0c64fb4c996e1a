/*
 * Flags package.json dependencies whose declared version is behind the registry's latest tag, and
 * offers a fix that rewrites the version. collectInformation reads the PSI and gathers only
 * dependency names. doAnnotate, the background step, asks the npm registry service and the
 * installed-package finder about each name. apply then reads each declared range again from the
 * PSI, compares it with those results and attaches annotations. One class serves two callers: the
 * editor pass (myOnTheFly true, which runs only while the inspection is enabled) and batch
 * inspection through INSTANCE_FOR_BATCH_INSPECTION.
 */
package com.intellij.javascript.nodejs.packageJson.codeInsight.updateDependencyToLatestVersion

import com.intellij.codeInsight.daemon.HighlightDisplayKey
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.javascript.nodejs.npm.registry.NpmRegistryService
import com.intellij.javascript.nodejs.packageJson.NodeInstalledPackageFinder
import com.intellij.javascript.nodejs.packageJson.codeInsight.PackageJsonMismatchedDependencyInspection
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.inspections.JSInspection
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.text.SemVer

class UpdateDependencyToLatestVersionExternalAnnotator @JvmOverloads constructor(
  private val myOnTheFly: Boolean = true
) : ExternalAnnotator<InputDependencies, LatestDependenciesVersions>() {

  override fun collectInformation(file: PsiFile): InputDependencies? {
    val packageJson = PackageJsonUtil.asPackageJsonFile(file) ?: return null
    // Only the on-the-fly instance checks whether the inspection is enabled in the current
    // profile; the batch instance skips this check.
    if (myOnTheFly && !isToolEnabled(file.project, UpdateDependencyToLatestVersionInspection::class.java, file)) {
      return null
    }
    val virtualFile = PsiUtilCore.getVirtualFile(file) ?: return null
    // Only names are captured here; version ranges are read again from the PSI in apply.
    val dependencyNames = PackageJsonUtil.getAllDependencies(packageJson).map { it.name }
    return InputDependencies(file.project, virtualFile, dependencyNames)
  }

  override fun doAnnotate(collectedInfo: InputDependencies?): LatestDependenciesVersions? {
    collectedInfo ?: return null

    // The application and project are checked for disposal under a read action; if either is
    // disposed, the result is null, so doAnnotate returns null and apply adds nothing.
    val (progressIndicator, registryService, packageFinder) = ReadAction.compute<Triple<ProgressIndicator, NpmRegistryService, NodeInstalledPackageFinder>?, RuntimeException> {
      if (ApplicationManager.getApplication().isDisposed ||
          collectedInfo.project.isDisposed) return@compute null
      val progressIndicator = ProgressManager.getInstance().progressIndicator
      val registryService = NpmRegistryService.getInstance()
      val packageFinder = NodeInstalledPackageFinder(collectedInfo.project, collectedInfo.packageJson)
      Triple(progressIndicator, registryService, packageFinder)
    } ?: return null

    // mapNotNull drops names that lack a latest tag or an installed copy, so the result may be
    // empty.
    return collectedInfo.dependencyNames.mapNotNull {
      createResult(progressIndicator, registryService, packageFinder, it)
    }.let(::LatestDependenciesVersions)
  }

  private fun createResult(
    progressIndicator: ProgressIndicator,
    registryService: NpmRegistryService,
    packageFinder: NodeInstalledPackageFinder,
    name: String,
  ): LatestDependenciesVersions.DependencyInfo? {
    // Passes the caller's progress indicator; the service returns cached versions or fetches them.
    val availableVersions = registryService.getCachedOrFetchPackageVersions(progressIndicator, name)
    val latestVersion = availableVersions.findVersionByLatestDistTag() ?: return null
    // A package the finder cannot locate yields null, so it is never annotated even if a newer
    // version exists.
    val installedVersion = packageFinder.findInstalledPackage(name)?.version ?: return null
    return LatestDependenciesVersions.DependencyInfo(name, installedVersion, latestVersion)
  }

  override fun apply(file: PsiFile, latestVersions: LatestDependenciesVersions?, holder: AnnotationHolder) {
    latestVersions ?: return
    val packageJson = PackageJsonUtil.asPackageJsonFile(file) ?: return
    val dependencies = PackageJsonUtil.getAllDependencies(packageJson)

    dependencies.forEach {
      val packageName = it.name
      // Non-string values, such as objects, are skipped.
      val versionRangeLiteral = it.value as? JsonStringLiteral ?: return@forEach
      val versionRange = versionRangeLiteral.value
      // For example, "^2.0.0" and "~2.0.0" both reduce to 2.0.0; any other form is used only if
      // SemVer can parse it.
      val simplifiedVersion = versionRangeToVersionSimplified(versionRange)
      val info = latestVersions.findInfo(packageName)
      // For example, with installed 2.0.0, latest 2.1.0 and declared "^2.0.0", all checks pass and
      // the literal is annotated; if installed already equals latest, nothing is shown even when
      // the declared version is older.
      if (info != null &&
          simplifiedVersion != null &&
          info.latestVersion != info.installedVersion &&
          info.latestVersion != simplifiedVersion &&
          info.latestVersion.isGreaterOrEqualThan(simplifiedVersion)) {
        createAnnotation(file, holder, info, versionRangeLiteral)
      }
    }
  }

  companion object {
    /**
     * The instance used by batch inspection, created with myOnTheFly set to false.
     */
    val INSTANCE_FOR_BATCH_INSPECTION: UpdateDependencyToLatestVersionExternalAnnotator = UpdateDependencyToLatestVersionExternalAnnotator(false)

    /**
     * Looks up the inspection by its short-name key in the current profile; a missing tool counts
     * as disabled.
     */
    private fun isToolEnabled(project: Project, inspectionClass: Class<out LocalInspectionTool>, file: PsiFile): Boolean {
      val profile = InspectionProjectProfileManager.getInstance(project).getCurrentProfile()
      val key = getHighlightDisplayKeyByClass(inspectionClass)
      val tool = profile.getToolsOrNull(key.toString(), project)
      return tool != null && tool.isEnabled(file)
    }

    /**
     * Highlights the part of the literal given by getTextRange, which is taken relative to the
     * literal, and attaches a fix that writes the new range string.
     */
    private fun createAnnotation(
      file: PsiFile,
      holder: AnnotationHolder,
      info: LatestDependenciesVersions.DependencyInfo,
      versionLiteral: JsonStringLiteral,
    ) {
      val severity = getSeverityForError(file, UpdateDependencyToLatestVersionInspection::class.java)
      holder.newAnnotation(severity, JavaScriptBundle.message(
        "inspection.update.package_json.dependency.message",
        info.dependencyName,
        info.latestVersion.rawVersion))
        .range(versionLiteral.textRange.cutOut(
          PackageJsonMismatchedDependencyInspection.getTextRange(versionLiteral)
        ))
        .withFix(UpdatePackageJsonDependencyIntentionAction(
          info, createLatestVersionRange(versionLiteral, info.latestVersion)))
        .create()
    }

    /**
     * trimStart removes any leading run of '^' and '~', so "^~1.0.0" also reduces to 1.0.0.
     */
    private fun versionRangeToVersionSimplified(value: String): SemVer? =
      SemVer.parseFromText(value.trimStart('^', '~'))

    /**
     * Keeps the original prefix: "~1.2.0" with latest 1.4.0 becomes "~1.4.0", and a bare "1.2.0"
     * becomes "1.4.0"; '^' is checked before '~'.
     */
    private fun createLatestVersionRange(
      versionLiteral: JsonStringLiteral,
      latestVersion: SemVer,
    ): String {
      val currentVersionRange = versionLiteral.value
      for (rangePrefix in arrayOf("^", "~")) {
        if (currentVersionRange.startsWith(rangePrefix)) {
          return rangePrefix + latestVersion.rawVersion
        }
      }
      return latestVersion.rawVersion
    }

    /**
     * The severity is the error level that the current profile sets for this inspection in this
     * file.
     */
    private fun getSeverityForError(file: PsiFile, inspectionClass: Class<out LocalInspectionTool>): HighlightSeverity {
      val project = file.getProject()
      val profile = InspectionProjectProfileManager.getInstance(project).getCurrentProfile()
      val key = getHighlightDisplayKeyByClass(inspectionClass)
      return profile.getErrorLevel(key, file).getSeverity()
    }

    /**
     * Falls back to a new key built from the short name when none is registered.
     */
    private fun getHighlightDisplayKeyByClass(inspectionClass: Class<out LocalInspectionTool>): HighlightDisplayKey {
      val toolName = JSInspection.calcShortNameFromClass(inspectionClass)
      return HighlightDisplayKey.find(toolName) ?: HighlightDisplayKey(toolName, toolName)
    }
  }
}
