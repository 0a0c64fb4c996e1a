package ai.grazie.utils.mpp

import java.io.File
import java.io.IOException

/**
 * Reads data files by path relative to a root: the classpath root, or a folder.
 */
interface RootDataLoader {
    suspend fun bytes(path: String): ByteArray

    suspend fun text(path: String): String = bytes(path).decodeToString()

    class FromClasspath(private val classLoader: ClassLoader = RootDataLoader::class.java.classLoader) : RootDataLoader {
        override suspend fun bytes(path: String): ByteArray =
            classLoader.getResourceAsStream(path)?.use { it.readBytes() } ?: throw IOException("Resource $path not found")
    }

    class FromFolder(private val root: File) : RootDataLoader {
        override suspend fun bytes(path: String): ByteArray = File(root, path).readBytes()
    }
}
