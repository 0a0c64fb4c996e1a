package ai.grazie.def

/**
 * The meanings of [word], most common first.
 */
data class WordDefinition(val word: String, val definitions: List<String>)
