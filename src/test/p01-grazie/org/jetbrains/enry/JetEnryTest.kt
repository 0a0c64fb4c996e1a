/*
 * Tests JetEnry in two ways. The model that load() ships predicts a lowercase language name for a
 * code snippet, and LANGUAGE_TO_IDE_NAMES maps that name to the IDE's display name. Separately,
 * argmax picks the index of the best score.
 */
package org.jetbrains.enry

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JetEnryTest {
    @Test
    fun `guesses the language of a snippet with the shipped model and names it as the IDE does`() {
        val enry = JetEnry.load()

        assertEquals("python", enry.predict("def greet(name):\n    print(\"Hello, \" + name)\n"))
        val kotlin = enry.predict("class Box<T>(val item: T) {\n    fun isEmpty(): Boolean = item == null\n}\n")
        assertEquals("kotlin", kotlin)
        assertEquals("Kotlin", JetEnry.LANGUAGE_TO_IDE_NAMES[kotlin])
        assertTrue("kotlin" in enry.supportedLanguages)
    }

    @Test
    fun `the highest score wins, the first on a tie`() {
        // Scores may be negative: -1.0 at index 1 is the largest of the three.
        assertEquals(1, JetEnry.argmax(doubleArrayOf(-3.0, -1.0, -2.0)))
        // Both entries score 2.0, so index 0 is expected: the first maximum is kept.
        assertEquals(0, JetEnry.argmax(doubleArrayOf(2.0, 2.0)))
    }
}
