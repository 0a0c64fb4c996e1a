/*
 * Models a not-yet-installed Node.js interpreter identified only by a version string, which is
 * parsed once into a SemVer. That version is reported both directly and through the consumer
 * callback, and validation always succeeds. The reference name equals the presentable name, which
 * is what the type's lookup compares against.
 */
package com.intellij.javascript.nodejs.interpreter.download

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.util.NullableConsumer
import com.intellij.util.text.SemVer

class NodeJsDownloadableInterpreter(versionStr: String) : NodeJsInterpreter() {
  private val version = SemVer.parseFromText(versionStr)
  override fun getType(): NodeJsInterpreterType<out NodeJsInterpreter> = NodeDownloadableInterpreterType.instance
  override fun getReferenceName(): String = presentableName
  override fun getPresentableName(): String = JavaScriptBundle.message("node.interpreter.download")
  override fun fetchVersion(consumer: NullableConsumer<in SemVer>) = consumer.consume(version)
  override fun getCachedVersion(): Ref<SemVer> = Ref.create(version)
  override fun validate(project: Project?): String? = null
  /**
   * Uses a placeholder when the parsed version is null.
   */
  override fun toString(): String = version?.rawVersion ?: "<unknown version>"
}
