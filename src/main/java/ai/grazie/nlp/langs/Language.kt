/*
 * Twelve languages keyed by their two-letter code, looked up with byIso.
 */
package ai.grazie.nlp.langs

import kotlinx.serialization.Serializable

/**
 * Natural languages, by ISO 639-1 code.
 */
@Serializable
enum class Language(val iso: String) {
    ENGLISH("en"),
    GERMAN("de"),
    FRENCH("fr"),
    SPANISH("es"),
    ITALIAN("it"),
    PORTUGUESE("pt"),
    DUTCH("nl"),
    POLISH("pl"),
    RUSSIAN("ru"),
    UKRAINIAN("uk"),
    CHINESE("zh"),
    JAPANESE("ja");

    companion object {
        /**
         * Searches in order and is case-sensitive, so "EN" or an unknown code gives null.
         */
        fun byIso(iso: String): Language? = entries.find { it.iso == iso }
    }
}
