// Stand-in for the host platform's Kotlin VirtualFile helpers (findPsiFile, readText, isFile, toNioPathOrNull).
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.nio.file.Path

/**
 * VirtualFile helpers delegating to platform calls; findFile and findDirectory drop a match of the
 * wrong kind.
 */
fun VirtualFile.findPsiFile(project: Project): PsiFile? = PsiManager.getInstance(project).findFile(this)

fun VirtualFile.readText(): String = VfsUtilCore.loadText(this)

fun VirtualFile.writeText(content: String) = VfsUtil.saveText(this, content)

fun VirtualFile.readBytes(): ByteArray = contentsToByteArray()

val VirtualFile.isFile: Boolean
  get() = isValid && !isDirectory

@JvmName("isFileFunction")
fun VirtualFile.isFile(): Boolean = isFile

fun VirtualFile.toNioPathOrNull(): Path? = runCatching { toNioPath() }.getOrNull()

fun VirtualFile.findFile(relativePath: String): VirtualFile? = findFileByRelativePath(relativePath)?.takeIf { !it.isDirectory }

fun VirtualFile.findDirectory(relativePath: String): VirtualFile? = findFileByRelativePath(relativePath)?.takeIf { it.isDirectory }
