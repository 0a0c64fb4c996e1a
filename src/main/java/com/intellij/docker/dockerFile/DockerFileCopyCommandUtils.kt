/*
 * Works out, from a parsed Dockerfile tree, which local files ADD and COPY commands read and where
 * those files land in the image. For mappings, the requested stage (or the last FROM) is processed
 * first through any stage of this file that it builds on. That earlier stage's working directory,
 * ARG map and ENV map are then carried forward. The commands between each FROM and the next are
 * replayed in order, so WORKDIR, ARG and ENV affect only the copies that follow them. Variable
 * references are filled from ENV first, then ARG, and become empty when neither defines them.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFileOrUrl
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileNameChain
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm
import com.intellij.docker.dockerFile.parser.psi.DockerFilePathSegment
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral
import com.intellij.docker.dockerFile.parser.psi.DockerFileWorkdirCommand
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCompositeElement
import com.intellij.docker.dockerFile.parser.psi.DockerPsiVariableReference
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString

/**
 * iterate over files to be copied
 */
internal fun DockerPsiFile.localCopySourcePaths(): List<String> = buildList {
  // No variable maps are passed here, so any variable inside a source path expands to an empty
  // string.
  for (copyCommand in copyCommands) {
    val extractedPaths = when {
      // Commands with parse errors, and copies with a --from option, add no paths.
      PsiTreeUtil.hasErrorElements(copyCommand) -> emptySequence()
      copyCommand.hasFromOption() -> emptySequence()
      else -> copyCommand.parametersInJsonForm?.extractPathsToCopyFromJson()
              ?: copyCommand.fileOrUrlList.extractPathsToCopyFromFileArgs()
    }
    addAll(extractedPaths)
  }
}

/**
 * Returns pairs of local source paths and their target paths in the built image.
 * [buildArgs] is a map containing additional build arguments like `--build-arg FOO=BAR` for `docker build`
 */
@ApiStatus.Experimental
fun DockerPsiFile.localToTargetCopyMappings(targetStage: String? = null, buildArgs: Map<String, String> = emptyMap()): List<Pair<String, String>> {
  // Global ARG values are computed once and shared by every level of the stage recursion, so a
  // stage ARG without a default can inherit one.
  val globalArgContext = getGlobalArgContext(buildArgs)

  return createPathMappings(targetStage, buildArgs, globalArgContext).second
}


/**
 * Returns the final context along with the mappings, so a stage built on this one can continue
 * from its working directory, ARG values and ENV values. If no FROM matches, the result is "/",
 * empty maps and an empty list.
 */
private fun DockerPsiFile.createPathMappings(targetStage: String?, buildArgs: Map<String, String>, globalArgContext: Map<String, String>): Pair<DockerBuildContext, List<Pair<String, String>>> {
  var workingDir = "/"
  val contextArgs: MutableMap<String, String> = LinkedHashMap()
  val contextEnv: MutableMap<String, String> = LinkedHashMap()
  val list = mutableListOf<Pair<String, String>>()

  // if there is a chain of def/from then we need to start from the last one
  // i.e. take the value from `from as busybox` in `FROM busybox as binaryimage`
  // and start from where it ends
  val fromCommand = getFromCommand(targetStage)
  if (fromCommand != null) {
    val name = fromCommand.nameChainList.resolveName(globalArgContext)
    // The base name is resolved with global ARGs only. When it equals a stage name declared in
    // this file, that stage is mapped first and its state seeds this one. For example, with FROM
    // busybox AS base and FROM base AS app, mapping app includes base's copies.
    if (this.getFromCommand(name) != null) {
      val (buildContext, prevPathMapping) = createPathMappings(name, buildArgs, globalArgContext)
      workingDir = buildContext.workingDir
      contextArgs.putAll(buildContext.contextArgs)
      contextEnv.putAll(buildContext.contextEnv)
      list.addAll(prevPathMapping)
    }

    for (copyCommand in fromCommand.pathMappingCommands) {
      if (!PsiTreeUtil.hasErrorElements(copyCommand)) {
        when (copyCommand) {
          is DockerFileAddOrCopyCommand -> {
            copyCommand.copyMapping(list, workingDir, contextArgs, contextEnv)
          }
          is DockerFileWorkdirCommand -> {
            workingDir = copyCommand.workingDirMapping(workingDir, contextArgs, contextEnv)
          }
          is DockerFileArgCommand -> {
            // An ARG without a default re-declares a global one, so it takes the global value
            // unless a build arg overrides it. An ARG with a default yields only to a build arg.
            val argBuildArgs = if (copyCommand.argDeclaration?.anyValue == null) globalArgContext + buildArgs else buildArgs
            copyCommand.argMapping(argBuildArgs, contextEnv, contextArgs)
          }
          is DockerFileEnvCommand -> {
            copyCommand.envMapping(contextArgs, contextEnv)
          }
        }
      }
    }
  }

  return DockerBuildContext(workingDir, contextArgs, contextEnv) to list
}

private fun DockerFileWorkdirCommand.workingDirMapping(workingDir: String,
                                                       contextArgs: Map<String, String>,
                                                       contextEnv: Map<String, String>): String {
  // The first argument is resolved against the current directory and canonicalized. For example,
  // /app with WORKDIR ../src gives /src, while an absolute argument replaces the old directory.
  var canonicalPath = NioPathUtil.toCanonicalPath(
    Path.of(workingDir)
      .resolve(
        fileOrUrlList.first()!!.resolveVariableNames(contextArgs, contextEnv)
      )
  )
  return canonicalPath
}


private fun DockerFileEnvCommand.envMapping(
  contextArgs: Map<String, String>,
  contextEnv: MutableMap<String, String>,
) {
  // Values are resolved against the environment as it was before this command, then applied together.
  val update = mutableMapOf<String, String>()
  // Example: with A=0 already set, ENV A=1 B=$A sets B to 0, not 1. A declaration without a value
  // stores an empty string.
  for (declaration in this.envRegularDeclarationList) {
    val key = declaration.declaredName.text
    val value = declaration.regularValue?.resolveVariableNames(contextArgs, contextEnv) ?: ""
    update[key] = value
  }
  for ((k, v) in update) {
    contextEnv[k] = v
  }
}

private fun DockerFileArgCommand.argMapping(buildArgs: Map<String, String>,
                                            contextEnv: Map<String, String>,
                                            contextArgs: MutableMap<String, String>) {
  // Declarations without a name are ignored. Otherwise the default is resolved against the ARGs
  // recorded so far, and an empty string is used when there is no default.
  val decl = this.argDeclaration ?: return
  val name = decl.declaredName.text
  // priority to build arg defined from command line
  val value = buildArgs[name] ?: decl.anyValue?.resolveVariableNames(contextArgs, contextEnv) ?: ""
  // Storing the value here lets later ARG defaults and variable references see it.
  contextArgs[name] = value
}

fun DockerPsiCompositeElement.resolveVariableNames(contextArgs: Map<String, String>,
                                                   contextEnv: Map<String, String>): String = buildString {
  // Children are joined in order, and ENV wins over ARG for the same name. Unknown names expand to
  // nothing, so an undefined variable followed by /x yields /x.
  for (child in SyntaxTraverser.psiTraverser().children(this@resolveVariableNames)) {
    when (child) {
      is DockerPsiVariableReference -> {
        val key = child.referencedName?.text ?: ""
        append(contextEnv[key] ?: contextArgs.getOrDefault(key, ""))
      }
      is DockerFileStringLiteral -> {
        append(child.extractPathFromLiteral(contextArgs, contextEnv))
      }
      is DockerFilePathSegment -> {
        // Path segments can contain variables and literals themselves, so they are expanded
        // recursively.
        append(child.resolveVariableNames(contextArgs, contextEnv))
      }
      else -> append(child.text)
    }
  }
}

private fun DockerFileAddOrCopyCommand.copyMapping(target: MutableList<Pair<String, String>>,
                                                   workingDir: String,
                                                   contextArgs: Map<String, String>,
                                                   contextEnv: Map<String, String>) {
  // A copy from another stage reads no local files, so it adds no mapping.
  if (this.hasFromOption()) return

  parametersInJsonForm?.let {
    // In JSON form the last string is the destination, resolved against the working directory; an
    // empty array adds nothing.
    val targetStageName = it.stringLiteralList.lastOrNull() ?: return
    val name = targetStageName.extractPathFromLiteral(contextArgs, contextEnv).resolveWorkingDirectory(workingDir)
    val paths = it.extractPathsToCopyFromJson(contextArgs, contextEnv)
    for (path in paths) {
      target.add(path to name)
    }
    return
  }

  // In shell form the last argument is the destination. For example, with working directory /app,
  // COPY a.txt b.txt dest/ adds (a.txt, /app/dest/) and (b.txt, /app/dest/). Sources are left
  // relative.
  val targetFile = fileOrUrlList.lastOrNull()?.resolveVariableNames(contextArgs, contextEnv)?.resolveWorkingDirectory(workingDir) ?: return
  val extractedPaths = this.fileOrUrlList.extractPathsToCopyFromFileArgs(contextArgs, contextEnv)
  for (path in extractedPaths) {
    target.add(path to targetFile)
  }
}

private fun String.resolveWorkingDirectory(workingDir: String): String = if (Path.of(this).isAbsolute) {
  this
}
else {
  // Forward slashes are forced so the result is the same on every host.
  Path.of(workingDir).resolve(this).let { path ->
    val pathTarget = path.invariantSeparatorsPathString
    // Resolving through Path drops a trailing slash, so it is added back to keep marking the
    // destination as a directory.
    if (this.endsWith("/")) "${pathTarget}/"
    else pathTarget
  }
}


private fun DockerPsiFile.getFromCommand(targetStage: String?): DockerFileFromCommand? = if (targetStage != null) {
  with(SyntaxTraverser.psiTraverser(this)) {
    // Takes the first FROM, in tree order, whose AS name equals the requested stage.
    find { (it as? DockerFileFromCommand)?.fromStageDeclaration?.declaredName?.text == targetStage } as? DockerFileFromCommand
  }
}
else {
  // With no stage name, the last FROM in the file is used.
  SyntaxTraverser.psiTraverser(this).filter(DockerFileFromCommand::class.java).last()
}

private val DockerPsiCommand.pathMappingCommands: Sequence<DockerPsiCommand>
  get() = sequence {
    // Yields the commands after this FROM up to the next FROM, which is one stage's body; siblings
    // that are not commands are skipped.
    var current: PsiElement? = nextSibling
    while (current != null && current !is DockerFileFromCommand) {
      if (current is DockerPsiCommand) yield(current)
      current = current.nextSibling
    }
  }

private val DockerPsiFile.copyCommands: Iterable<DockerFileAddOrCopyCommand>
  get() = SyntaxTraverser.psiTraverser(this).filter(DockerFileAddOrCopyCommand::class.java)


private fun DockerPsiFile.getGlobalArgContext(buildArgs: Map<String, String>): MutableMap<String, String> {
  val result: MutableMap<String, String> = LinkedHashMap()
  // Only ARGs before the first FROM are global. Each one writes into result, so a later default
  // can refer to an earlier global ARG, and build args override defaults.
  SyntaxTraverser.psiTraverser(this)
    .takeWhile { it !is DockerFileFromCommand }
    .filterIsInstance<DockerFileArgCommand>()
    .forEach {
      it.argMapping(buildArgs, emptyMap(), result)
    }
  return result
}

/**
 * Name parts are joined after substitution with global ARGs and no ENV. For example, FROM ${BASE}
 * with BASE=builder resolves to builder.
 */
private fun List<DockerFileNameChain>.resolveName(contextArgs: Map<String, String>): String = buildString {
  for (nameChain in this@resolveName) {
    append(nameChain.resolveVariableNames(contextArgs, emptyMap()))
  }
}

private fun DockerFileAddOrCopyCommand.hasFromOption(): Boolean =
  regularOptionList.any { it.optionName?.textMatches("from") == true }

private fun DockerFileParametersInJsonForm.extractPathsToCopyFromJson(contextArgs: Map<String, String> = emptyMap(),
                                                                      contextEnv: Map<String, String> = emptyMap()): Sequence<String> {
  val count = this.stringLiteralList.size
  // Fewer than two strings leave no source and destination pair, so nothing is returned; otherwise
  // every string except the last is a source.
  if (count >= 2) {
    return this.stringLiteralList.asSequence()
      .take(count - 1)
      .mapNotNull { it.extractPathFromLiteral(contextArgs, contextEnv) }
  }

  return emptySequence()
}

private fun DockerFileStringLiteral.extractPathFromLiteral(contextArgs: Map<String, String>,
                                                           contextEnv: Map<String, String>): String = buildString {
  for (child in SyntaxTraverser.psiTraverser().children(this@extractPathFromLiteral)) {
    // Quote tokens are dropped, and escape sequences in the remaining text are unescaped.
    if (child.node.elementType == DockerTokenTypes.QUOTE) continue

    // Variables are looked up in ENV first, then ARG, and expand to an empty string when neither
    // has them.
    if (child is DockerPsiVariableReference) {
      val name = child.referencedName?.text ?: ""
      append(contextEnv[name] ?: contextArgs.getOrDefault(name, ""))
    }
    else {
      append(StringUtil.unescapeStringCharacters(child.text))
    }
  }
}

private fun List<DockerFileFileOrUrl>.extractPathsToCopyFromFileArgs(contextArgs: Map<String, String> = emptyMap(),
                                                                      contextEnv: Map<String, String> = emptyMap()): Sequence<String> {
  // As in JSON form, a single argument gives no sources, and every argument except the last
  // destination is a source.
  if (this.size >= 2) {
    return this
      .asSequence()
      .take(this.size - 1)
      .map { it.resolveVariableNames(contextArgs, contextEnv) }
  }

  return emptySequence()
}
