/*
 * Gathers application-wide counters about types received from the TypeScript compiler service and
 * formats them as a text report. Callers record events through the typeReceived,
 * typeReceivedAndConverted, nullReceived and unknown-class or unknown-property methods.
 * pullResponseStatistics reads and resets every counter, so each pull covers only the events since
 * the previous one. printTscServiceStatistics merges snapshots keyed by group name and appends the
 * totals, and dispose logs a final snapshot when debug logging is on.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.typescript.tsc.TypeScriptCompilerEvaluationFacadeImpl.Companion.LOG
import com.intellij.lang.typescript.tsc.gen.TypeFlagsValues
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.collections.getOrPut
import kotlin.collections.mapValues

@Service(Service.Level.APP)
class TypeScriptCompilerServiceStatisticsCollector : Disposable {

  private val typesSuccessful = AtomicInteger(0)
  private val typesFailed = AtomicInteger(0)
  private val successfulTypesEquivalent = AtomicInteger(0)
  private val successfulTypesNonEquivalent = AtomicInteger(0)
  /**
   * Held in an AtomicReference so pullResponseStatistics can replace the whole map with a fresh
   * empty one in a single step instead of clearing it entry by entry.
   */
  private val failedTypeFlags = AtomicReference(ConcurrentHashMap<Int, AtomicInteger>())
  private val nullsCount = AtomicInteger()
  /**
   * Uses the same swap pattern for unknown names, and because a concurrent key set drops
   * duplicates, each name appears once per snapshot.
   */
  private val unknownClasses = AtomicReference<MutableSet<String>>(ConcurrentHashMap.newKeySet())
  private val unknownClassProperties = AtomicReference<MutableSet<String>>(ConcurrentHashMap.newKeySet())

  fun typeReceived(typeFlags: Int, converted: JSType?) {
    if (converted != null) {
      typesSuccessful.incrementAndGet()
    }
    else {
      typesFailed.incrementAndGet()
      // Counts failures per exact flag value: two failures with flags 4 and one with flags 8 give
      // {4=2, 8=1}.
      failedTypeFlags.get().getOrPut(typeFlags) { AtomicInteger(0) }
        .incrementAndGet()
    }
  }

  fun typeReceivedAndConverted(isEquivalentToEvaluated: Boolean) {
    if (isEquivalentToEvaluated) {
      successfulTypesEquivalent.incrementAndGet()
    }
    else {
      successfulTypesNonEquivalent.incrementAndGet()
    }
  }

  fun nullReceived() {
    nullsCount.incrementAndGet()
  }

  fun unknownClassReceived(typeName: String) {
    unknownClasses.get()
      .add(typeName)
  }

  fun unknownPropertyReceived(clazz: Class<*>, propertyName: String) {
    // Stored as SimpleName.property, so the same property name on two classes stays distinct.
    unknownClassProperties.get().add(clazz.simpleName + "." + propertyName)
  }

  /**
   * Each counter is read and zeroed with getAndSet: if 3 types succeeded since the last pull, this
   * returns 3 and the next pull starts from 0.
   */
  fun pullResponseStatistics(): TypeScriptCompilerServiceResponseStatistics {
    val successful = typesSuccessful.getAndSet(0)
    val failed = typesFailed.getAndSet(0)
    val equivalent = successfulTypesEquivalent.getAndSet(0)
    val nonEquivalent = successfulTypesNonEquivalent.getAndSet(0)
    val flags = failedTypeFlags.getAndSet(ConcurrentHashMap())
      .mapValues { it.value.get() }
    val nulls = nullsCount.getAndSet(0)
    val classes = unknownClasses.getAndSet(ConcurrentHashMap.newKeySet())
    val properties = unknownClassProperties.getAndSet(ConcurrentHashMap.newKeySet())

    return TypeScriptCompilerServiceResponseStatistics(
      successful, failed, equivalent, nonEquivalent, flags, nulls,
      classes, properties,
    )
  }

  override fun dispose() {
    // Pulling resets the counters, so the final snapshot is taken only when the debug text will
    // actually be written.
    if (LOG.isDebugEnabled) {
      val responseStatistics = pullResponseStatistics()

      LOG.debug(
        StringBuilder().also {
          printTscServiceStatistics(mapOf("Totally" to responseStatistics), it)
        }.toString())
    }
  }
}

/**
 * Append service response statistics in a human-readable form
 */
fun printTscServiceStatistics(
  groups: Map<String, TypeScriptCompilerServiceResponseStatistics>,
  builder: StringBuilder
) {
  printNonConvertedTypes(groups, builder)

  // check for unknown classes
  groups.values.flatMap { it.unknownClasses }
    .let {
      if (it.isNotEmpty()) {
        // Names from all groups are combined, deduplicated and sorted by toSortedSet before they
        // are joined.
        builder.append("Unknown classes: " + it.toSortedSet().joinToString(", "))
        builder.append('\n')
      }
    }

  // check for unknown properties
  groups.values.flatMap { it.unknownClassProperties }
    .let {
      if (it.isNotEmpty()) {
        builder.append("Unknown properties: " + it.toSortedSet().joinToString(", "))
        builder.append('\n')
      }
    }

  val totalTypes = groups.values.sumBy { it.typesSuccessful + it.typesFailed }
  val usedTypes = groups.values.sumBy { it.typesSuccessful }
  // Gives the share of requested types that converted: 8 successful and 2 failed give 10 total and
  // 8 used, printed as 80.0%.
  val usedPercent = 100.0 * usedTypes / totalTypes

  builder.append("Totally, $totalTypes types requested from service,")
  builder.append('\n')
  builder.append("  $usedTypes (${"%.1f".format(usedPercent)}%) of which were used.")
  builder.append('\n')

  val equivalentTypes = groups.values.sumBy { it.successfulTypesEquivalent }
  // The denominator is the equivalent plus non-equivalent counts rather than totalTypes: 6
  // equivalent and 2 non-equivalent print as 6 of 8 (75.0%).
  val typesCheckedForEquivalence = equivalentTypes + groups.values.sumBy { it.successfulTypesNonEquivalent }
  val equivalentPercent = 100.0 * equivalentTypes / typesCheckedForEquivalence
  builder.append("$equivalentTypes of $typesCheckedForEquivalence (${"%.1f".format(equivalentPercent)}%) were equivalent to evaluated.")
  builder.append('\n')

  val nullsCount = groups.values.sumBy { it.nullsCount }
  builder.append("Totally nulls received: $nullsCount")
  builder.append('\n')
}

private fun printNonConvertedTypes(
  groups: Map<String, TypeScriptCompilerServiceResponseStatistics>,
  builder: StringBuilder
) {
  // Merges failure counts across groups by flag value, so {4=2} and {4=1, 8=3} fold into {4=3,
  // 8=3}, and lines are then printed from the highest count down.
  groups.values.map { it.failedTypeFlags }
    .fold(mutableMapOf<Int, Int>()) { acc, value ->
      // TypeFlags to the count of failed types with exact typeflags
      value.forEach { acc[it.key] = acc.getOrDefault(it.key, 0) + it.value }
      acc
    }.entries
    .sortedByDescending { it.value }
    .forEach {
      val (typeFlags, count) = it

      // pretty print typeflags
      val flagNames = getFlagNames(typeFlags, TypeFlagsValues::class)
      // Only names containing shl are kept and joined with &, giving one line per distinct flag
      // value.
      val typeFlagName = flagNames.filter { it.contains("shl") }.joinToString("&")
      builder.append("$count types with $typeFlagName TypeFlags failed to convert.")
      builder.append('\n')
    }
}
