/*
 * Builds YAML meta-model classes through a nested DSL. Each builder collects Field objects in
 * features as keys are invoked with types or nested setup blocks, and build() copies that list
 * into a YamlMetaClass. Nested blocks create child builders whose parent name is the current full
 * name plus the key, and documented fields look up help by that dotted name. fromVersions gates
 * blocks on the shared version. All fields must be added before build().
 */
package com.intellij.docker.composeFile.dsl

import com.intellij.docker.agent.documentation.DockerDocumentationElement
import com.intellij.docker.agent.documentation.DockerDocumentationProvider
import com.intellij.docker.composeFile.model.ByteValueType
import com.intellij.openapi.util.Version
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnyOfType
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlDictionaryClass
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlNumberType
import org.jetbrains.yaml.meta.model.YamlStringType

@YamlModelDsl
class YamlModelBuilder(
  private val fullParentTypeName: String?,
  val typeName: String,
  val version: Version?,
  private val marker: Class<out Markers>? = null,
) {
  @JvmField
  val features = mutableListOf<Field>()

  /**
   * The producer receives the key itself, so "labels".with(DICTIONARY_TYPE) names the dictionary
   * after its field.
   */
  inline fun String.with(producer: (String) -> YamlMetaType): Field =
    this.invoke(producer(this))

  fun field(field: Field) {
    features.add(field)
  }

  /**
   * The child builder inherits this version, so fromVersions inside nested blocks tests the same
   * version; no field is added here, only the class is returned.
   */
  inline fun String.metaClass(marker: Class<out Markers>? = null, setup: YamlModelBuilder.() -> Unit): YamlMetaClass =
    YamlModelBuilder(computeFullName(), this, version, marker).apply(setup).build()

  companion object {
    val STRING_TYPE: () -> YamlStringType = YamlModelBuilderCompanionSTRINGTYPEClosure
    val BOOLEAN_TYPE: () -> YamlBooleanType = { YamlBooleanType.getSharedInstance() }
    val INTEGER_TYPE: (Boolean) -> YamlIntegerType = { YamlIntegerType.getInstance(it) }
    val NUMBER_TYPE: (Boolean) -> YamlNumberType = { YamlNumberType.getInstance(it) }
    val BYTE_TYPE: () -> ByteValueType = { ByteValueType.getInstance() }

    val DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE: (String) -> YamlDictionaryClass = { YamlDictionaryClass(it, true) }
    val DICTIONARY_TYPE: (String) -> YamlDictionaryClass = { YamlDictionaryClass(it, false) }
    val UNSTRUCTURED_TYPE: () -> YamlMetaClass = YamlModelBuilderCompanionUNSTRUCTUREDTYPEClosure
  }

  /**
   * Runs [block] when no version is set, or when the version lies within the major line of one of [versions].
   */
  inline fun fromVersions(versions: Array<Version>, block: YamlModelBuilder.() -> Unit): Unit {
    // A null version runs the block unconditionally; otherwise a base such as 3.0 accepts versions
    // from 3.0 up to, but not including, the bound built from major 4 and minor 0.
    val ver = version ?: return block()
    if (
      versions.any { baseVersion: Version ->
        ver >= baseVersion && ver < DefaultVersion(baseVersion.major + 1, 0)
      }
    ) { block() }
  }

  /**
   * Uses this builder's own typeName as the field name, not a key.
   */
  fun YamlMetaType.asFeature(): Field {
    val theTypeName = typeName
    return theTypeName.invoke(this)
  }

  /**
   * With no types the field gets a type built from the key and no documentation lookup; one type
   * is used directly, and several are joined into an anyOf named after the key.
   */
  operator fun String.invoke(vararg types: YamlMetaType): Field =
    if (types.isEmpty()) {
      Field(this, YamlModelBuilderInvokeClosure(this)).apply(features::add)
    }
    else {
      val fullName = computeFullName()
      val type: YamlMetaType = types.singleOrNull() ?: YamlAnyOfType.anyOf(this, *types)
      FieldWithDescription(fullName, this, type).apply(features::add)
    }

  operator fun Regex.invoke(name: String, type: YamlMetaType): Field =
    Field(name, type).also {
      // features receives the copy carrying the regex's Pattern.
      features.add(it.withNamePattern(toPattern()))
    }

  inline fun String.withTypes(setup: YamlModelTypeListBuilder.() -> Unit): Field {
    val list: List<YamlMetaType> = YamlModelTypeListBuilder().apply(setup).build()
    return this.invoke(*list.toTypedArray())
  }

  /**
   * Adds a documented field whose type is the class built from the nested setup block.
   */
  inline operator fun String.invoke(marker: Class<out Markers>? = null, setup: YamlModelBuilder.() -> Unit): Field {
    val fullName = computeFullName()
    return FieldWithDescription(
      fullName,
      this,
      this.metaClass(marker, setup)
    ).apply(features::add)
  }

  /**
   * Reads features once at construction, so fields added after build() are not included.
   */
  private open inner class MyYamlMetaClass : YamlMetaClass(typeName) {
    init {
      features.forEach { addFeature(it) }
    }
  }

  fun build(): YamlMetaClass {
    class TopLevelServicesGroupClass : MyYamlMetaClass(), Markers.TopLevelServicesGroup
    class SingleComposeServiceClass : MyYamlMetaClass(), Markers.SingleComposeService

    // Only the two known markers get a class that also implements that marker interface; null or
    // any other marker yields a plain class.
    return when (this@YamlModelBuilder.marker) {
      Markers.TopLevelServicesGroup::class.java -> TopLevelServicesGroupClass()
      Markers.SingleComposeService::class.java -> SingleComposeServiceClass()
      else -> MyYamlMetaClass()
    }
  }

  /**
   * For parent "services" and key "build" this gives "services.build".
   */
  @PublishedApi
  internal fun String.computeFullName(): String =
    if (fullParentTypeName == null) this else "$fullParentTypeName.$this"

  class FieldWithDescription(fullName: String, name: String, mainType: YamlMetaType) : Field(name, mainType) {
    /**
     * For example, "services.<name>.build" becomes "services.build".
     */
    private val helpId: String = fullName.normalizeToHelpId()
    /**
     * May be null when the documentation has no entry for helpId.
     */
    val description: DockerDocumentationElement? = DockerDocumentationProvider.getDockerComposeDocumentation().get(helpId)

    // Drops placeholder segments such as "<name>" and joins the rest with dots.
    private fun String.normalizeToHelpId() =
      split(":", ".")
        .filterNot { it.startsWith("<") && it.endsWith(">") }
        .joinToString(".")
  }
}
