package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.typescript.tsc.TypeScriptCompilerEvaluationFacadeImpl.Companion.LOG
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
   * The map sits in an AtomicReference so a pull can swap in an empty map in one step and take the
   * old counts without clearing it entry by entry.
   */
  private val failedTypeFlags = AtomicReference(ConcurrentHashMap<Int, AtomicInteger>())
  private val nullsCount = AtomicInteger()
  private val unknownClasses = AtomicReference<MutableSet<String>>(ConcurrentHashMap.newKeySet())
  private val unknownClassProperties = AtomicReference<MutableSet<String>>(ConcurrentHashMap.newKeySet())

  fun typeReceived(typeFlags: Int, converted: JSType?) {
    if (converted != null) {
      typesSuccessful.incrementAndGet()
    }
    else {
      typesFailed.incrementAndGet()
      // A type flag value seen for the first time gets its own counter starting at 0, which is
      // then incremented, so its first failure is counted as 1.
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
    unknownClassProperties.get().add(clazz.simpleName + "." + propertyName)
  }

  fun pullResponseStatistics(): TypeScriptCompilerServiceResponseStatistics {
    // Each counter is read and zeroed in one atomic step, so an increment made during the pull
    // lands either in this result or in the next one.
    val successful = typesSuccessful.getAndSet(0)
    val failed = typesFailed.getAndSet(0)
    val equivalent = successfulTypesEquivalent.getAndSet(0)
    val nonEquivalent = successfulTypesNonEquivalent.getAndSet(0)
    val flags = failedTypeFlags.getAndSet(ConcurrentHashMap())
      .mapValues { it.value.get() }
    val nulls = nullsCount.getAndSet(0)
    val classes = unknownClasses.get()
    val properties = unknownClassProperties.get()

    return TypeScriptCompilerServiceResponseStatistics(
      successful, failed, equivalent, nonEquivalent, flags, nulls,
      classes, properties,
    )
  }

  /**
   * Statistics are pulled and logged only when debug logging is on; otherwise the counters are
   * left as they are.
   */
  override fun dispose() {
    if (LOG.isDebugEnabled) {
      val responseStatistics = pullResponseStatistics()

      LOG.debug(
        StringBuilder().also {
          printTscServiceStatistics(mapOf("Totally" to responseStatistics), it)
        }.toString())
    }
  }
}
