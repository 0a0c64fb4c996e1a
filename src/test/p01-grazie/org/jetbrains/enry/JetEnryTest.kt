package org.jetbrains.enry

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.DataOutputStream
import java.io.File
import java.net.URLClassLoader

class JetEnryTest {
    /**
     * Writes a two-language model in the guesser's formats: the n-gram vocabulary with its idf
     * weights, the class names, and the per-class log probabilities with the class priors.
     */
    private fun writeModel(root: File) {
        val name = "nb_ngram1-3_10k_v0.0.1"
        DataOutputStream(File(root, "${name}_vocab.sst").outputStream()).use { out ->
            val ngrams = listOf("def", "fun", "val")
            out.writeInt(ngrams.size)
            ngrams.forEach { out.write(it.toByteArray()); out.write(0) }
            out.writeInt(1); out.writeInt(3)
            repeat(3) { out.writeDouble(1.0) }
        }
        File(root, "${name}_classes.txt").writeText("# 1 2\npython kotlin\n")
        DataOutputStream(File(root, "${name}_float32.bin").outputStream()).use { out ->
            out.writeInt(2); out.writeInt(3)
            listOf(0f, -5f, -5f, -5f, 0f, 0f).forEach { out.writeFloat(it) }
            out.writeInt(1); out.writeInt(2)
            listOf(-0.7f, -0.7f).forEach { out.writeFloat(it) }
        }
    }

    @Test
    fun `guesses the language of a snippet and names it as the IDE does`(@TempDir root: File) {
        writeModel(root)
        // The guesser reads its model from the classpath root, so it is loaded with the model folder on its classpath.
        val classes = JetEnry::class.java.protectionDomain.codeSource.location
        URLClassLoader(arrayOf(root.toURI().toURL(), classes), ClassLoader.getPlatformClassLoader()).use { loader ->
            val enryClass = loader.loadClass(JetEnry::class.java.name)
            val enry = enryClass.getMethod("loadNew").invoke(null)
            val predict = enryClass.getMethod("predict", String::class.java)

            assertEquals("python", predict.invoke(enry, "def main():\n    pass"))
            val kotlin = predict.invoke(enry, "fun main() { val x = 1 }") as String
            assertEquals("kotlin", kotlin)
            assertEquals("Kotlin", JetEnry.LANGUAGE_TO_IDE_NAMES[kotlin])
            assertArrayEquals(arrayOf("python", "kotlin"), enryClass.getMethod("getSupportedLanguages").invoke(enry) as Array<*>)
        }
    }

    @Test
    fun `the highest score wins, the first on a tie`() {
        assertEquals(1, JetEnry.argmax(doubleArrayOf(-3.0, -1.0, -2.0)))
        assertEquals(0, JetEnry.argmax(doubleArrayOf(2.0, 2.0)))
    }
}
