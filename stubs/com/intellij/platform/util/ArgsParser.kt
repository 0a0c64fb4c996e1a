// Stand-in for the host platform's ArgsParser: command-line options ("--name=value", "--name value", "--flag") read through property delegates, with a usage text.
package com.intellij.platform.util

import java.nio.file.Path
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ArgsParser(args: List<String>) {
  private val options = LinkedHashMap<String, MutableList<String?>>()
  private val specs = ArrayList<ArgSpec<*>>()

  init {
    var i = 0
    while (i < args.size) {
      val arg = args[i++]
      if (!arg.startsWith("--")) continue
      val nameAndValue = arg.removePrefix("--")
      val eq = nameAndValue.indexOf('=')
      if (eq >= 0) {
        options.getOrPut(nameAndValue.substring(0, eq)) { ArrayList() } += nameAndValue.substring(eq + 1)
      }
      else if (i < args.size && !args[i].startsWith("--")) {
        options.getOrPut(nameAndValue) { ArrayList() } += args[i++]
      }
      else {
        options.getOrPut(nameAndValue) { ArrayList() } += null
      }
    }
  }

  @JvmName("untypedArg")
  fun arg(name: String, description: String): ArgSpec<Any?> = register(ArgSpec(this, name, description))

  fun <T> arg(name: String, description: String): ArgSpec<T> = register(ArgSpec(this, name, description))

  private fun <T> register(spec: ArgSpec<T>): ArgSpec<T> {
    specs += spec
    return spec
  }

  internal fun valuesOf(name: String): List<String?>? = options[name]

  /**
   * Reads every declared option, so that a missing or malformed one fails here; an option nobody declared fails too.
   */
  fun tryReadAll() {
    for (spec in specs) spec.readValue()
    val unknown = options.keys - specs.map { it.name }.toSet()
    require(unknown.isEmpty()) { "Unknown option(s): " + unknown.joinToString(", ") { "--$it" } }
  }

  /**
   * One line for each option (hidden ones only with showHidden): its name, whether it may be left out, its description.
   */
  fun usage(showHidden: Boolean = false): String = specs
    .filter { showHidden || !it.isHidden }
    .joinToString("\n") { spec ->
      val head = "    --${spec.name}" + if (spec.isOptional) " (optional)" else ""
      val description = spec.description.lines().joinToString("\n" + " ".repeat(8))
      val deprecation = spec.deprecationMessage?.let { "\n        deprecated: $it" } ?: ""
      "$head\n        $description$deprecation"
    }
}

class ArgSpec<T> internal constructor(private val parser: ArgsParser, val name: String, val description: String) {
  var isHidden: Boolean = false
    private set
  var isOptional: Boolean = false
    private set
  var deprecationMessage: String? = null
    private set
  private var value: ArgValue<*>? = null

  fun hidden(): ArgSpec<T> = apply { isHidden = true }

  fun optional(): ArgSpec<T> = apply { isOptional = true }

  fun deprecated(message: String): ArgSpec<T> = apply { deprecationMessage = message }

  internal fun readValue() {
    value?.read()
  }

  internal fun <V> track(value: ArgValue<V>): ArgValue<V> {
    this.value = value
    return value
  }

  private fun rawValues(): List<String?> {
    val values = parser.valuesOf(name) ?: return emptyList()
    deprecationMessage?.let { System.err.println("Option --$name is deprecated: $it") }
    return values
  }

  private fun single(): String? {
    val values = rawValues()
    require(values.size <= 1) { "Option --$name is given more than once" }
    if (values.isEmpty()) return null
    return values[0] ?: throw IllegalArgumentException("Option --$name needs a value")
  }

  private fun required(text: String?): String = text ?: throw IllegalArgumentException("Option --$name is required")

  fun string(): ArgValue<String> = track(ArgValue(this) { required(single()) })

  fun stringOrNull(): ArgValue<String?> = track(ArgValue(this) { single() })

  fun strings(): ArgValue<List<String>> = track(ArgValue(this) {
    val values = rawValues().map { it ?: throw IllegalArgumentException("Option --$name needs a value") }
    require(isOptional || values.isNotEmpty()) { "Option --$name is required" }
    values
  })

  fun file(default: (() -> Path)? = null): ArgValue<Path> = track(ArgValue(this) {
    val text = single()
    if (text != null) Path.of(text) else default?.invoke() ?: throw IllegalArgumentException("Option --$name is required")
  })

  fun fileOrNull(): ArgValue<Path?> = track(ArgValue(this) { single()?.let { Path.of(it) } })

  fun boolean(default: (() -> Boolean)? = null): ArgValue<Boolean> = track(ArgValue(this) {
    readBoolean() ?: default?.invoke() ?: throw IllegalArgumentException("Option --$name is required")
  })

  fun booleanOrNull(): ArgValue<Boolean?> = track(ArgValue(this) { readBoolean() })

  private fun readBoolean(): Boolean? {
    val values = rawValues()
    require(values.size <= 1) { "Option --$name is given more than once" }
    if (values.isEmpty()) return null
    return when (values[0]?.lowercase()) {
      null, "true" -> true
      "false" -> false
      else -> throw IllegalArgumentException("Option --$name takes true or false, not ${values[0]}")
    }
  }
}

/**
 * The value of one option, read once, on first use (or by ArgsParser.tryReadAll).
 */
class ArgValue<V> internal constructor(private val spec: ArgSpec<*>, reader: () -> V) : ReadOnlyProperty<Any?, V> {
  private val lazyValue = lazy(reader)

  fun read(): V = lazyValue.value

  override fun getValue(thisRef: Any?, property: KProperty<*>): V = read()

  fun andApply(action: V.() -> Unit): ArgValue<V> = spec.track(ArgValue(spec) { read().also(action) })

  fun <R> andMap(transform: (V) -> R): ArgValue<R> = spec.track(ArgValue(spec) { transform(read()) })
}
