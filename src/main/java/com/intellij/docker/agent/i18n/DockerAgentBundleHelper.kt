package com.intellij.docker.agent.i18n

import java.lang.ref.SoftReference
import java.text.MessageFormat
import java.util.Locale
import java.util.MissingResourceException
import java.util.ResourceBundle

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

/**
 * This class is an internal helper class and should not be used directly.
 */
internal object DockerAgentBundleHelper {

  /**
   * Returns a resource control for the Docker Agent Bundle.
   */
  internal val myResourceControl: ResourceBundle.Control by LazySoftReference {
    // Restricts lookup to .properties files, so class-based bundles are never considered.
    ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES)
  }

  /**
   * Returns a resource bundle for the Docker Agent Bundle.
   */
  private val myResourceBundle: ResourceBundle by LazySoftReference {
    // Uses this class's loader and the default locale read at load time; after the soft reference
    // is cleared, the bundle is looked up again with the locale current then.
    ResourceBundle.getBundle(
        DockerAgentBundle.BUNDLE_NAME,
        Locale.getDefault(),
        DockerAgentBundleHelper::class.java.classLoader,
        myResourceControl
    )
  }

  /**
   * Returns the message corresponding to the given [key] by replacing placeholders, if any, with the given [params].
   */
  @Nls
  fun getMessage(@NonNls key: String, vararg params: Any): String {
    // A missing key yields "!key!" instead of throwing, so a wrong key shows up in the UI.
    val text = try {
      myResourceBundle.getString(key)
    } catch (e: MissingResourceException) {
      "!$key!"
    }
    // Params are applied to the fallback text too, which only matters if the key contains a brace.
    return appendParams(text, *params)
  }

  /**
   * Formats [text] with the given [params] if it contains placeholders and [params] is not empty.
   */
  @Nls
  private fun appendParams(text: String, vararg params: Any): String =
    if (params.isNotEmpty() && text.indexOf('{') >= 0) {
      // A malformed pattern returns a marked string instead of throwing to the caller.
      try {
        val locale = myResourceBundle.locale
        // A bundle without a locale formats with MessageFormat's default locale.
        val format = if (locale == null) MessageFormat(text) else MessageFormat(text, locale)
        applyOrdinalFormat(format).format(params)
      } catch (e: IllegalArgumentException) {
        "!invalid format: `$text`!"
      }
    } else text

  /**
   * A delegate class that lazily initializes a given property in a thread-safe manner.
   */
  internal class LazySoftReference<out T>(private val producer: () -> T) : ReadOnlyProperty<Any?, T> {

    /**
     * Volatile so the fast path outside the lock sees a reference published by another thread.
     */
    @Volatile
    private var reference: SoftReference<T>? = null

    /**
     * The value is held softly, so it can be reclaimed under memory pressure and rebuilt on the
     * next read.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        reference?.get() ?: synchronized(this) {
          // Inside the lock, the value may also have been cleared after the check above, so it is
          // checked again and recreated if gone.
          if (reference == null) {
            reference = SoftReference(producer())
          }

          // Produce and assign a new result if the value is null
          reference?.get() ?: SoftReference(producer()).also { reference = it }.get()!!
        }
  }
}
