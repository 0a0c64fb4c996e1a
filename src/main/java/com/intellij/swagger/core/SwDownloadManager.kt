package com.intellij.swagger.core

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.io.DigestUtil
import com.intellij.util.io.HttpRequests
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlin.io.path.deleteIfExists
import kotlin.io.path.exists
import kotlin.io.path.isDirectory

object SwDownloadManager {
    private val myDownloadDirectory: Path

    init {
        val systemPath = PathManager.getSystemPath()
        val basePath = Paths.get(systemPath)
        val generatedInputsPath = basePath.resolve("openapi")
        myDownloadDirectory = generatedInputsPath
        // Runs once when the object is first used; if this throws, the object can't be
        // initialised.
        Files.createDirectories(myDownloadDirectory)
    }

    private val allowedSchemes = setOf("http", "https", "file")

    /**
     * Calculates where given url to file can be mapped onto local filesystem if remote url
     * does not point to local file
     *
     * This is a utility method, the default way to get files is to use `downloadFile` method.
     *
     * The method does not correctly determine the extension of remote files.
     *
     * @param urlString original url, may auto correspond to remote or local file
     * @param fileType type of downloadable file, used to define subdirectory where the file has to be downloaded to in case of need
     */
    @Deprecated(
        message = "In some cases it's impossible to compute a precise file path before actually making a http-request " +
            "because of unknown file type, another approach should be introduced"
    )
    fun calculateLocalUrlFromRemote(
        urlString: String,
        fileType: SwDownloadableFileType,
        asLocalIfNoScheme: Boolean = true
    ): FileCoordinates? {
        // The subdirectory for the file type is created even when the URL is later rejected.
        val downloadDirectory = ensureAppropriateSubDirectoryExists(fileType) ?: return null
        val tunedUrl = SwUrlTuner.tuneUrl(urlString)
        val url = Urls.parse(tunedUrl, asLocalIfNoScheme) ?: return null
        if (!url.isAcceptableUrl()) return null

        val localFilePath = url.getFilePathByUrl()
        val path = downloadDirectory.resolve(localFilePath)

        return FileCoordinates(path, url)
    }

    /**
     * The same as [downloadFile(fileCoordinates,progress,force)] but starts with calculating coordinates for given file
     *
     * @param urlString original url, may auto correspond to remote or local file
     * @param progressIndicator optional, used to report progress and to check for cancellation
     * @param fileType type of downloadable file, used to define subdirectory where the file has to be mapped onto in case of need
     */
    fun downloadFile(
        urlString: String,
        fileType: SwDownloadableFileType,
        progressIndicator: ProgressIndicator?,
        force: Boolean = false
    ): VirtualFile? {
        // Coordinates are built with asLocalIfNoScheme left at true, so a string without a scheme
        // is parsed as a local file.
        val coordinates = calculateLocalUrlFromRemote(urlString, fileType) ?: return null
        return downloadFile(coordinates, progressIndicator, force)
    }

    /**
     * Downloads remote file and saves it by path, specified inside the FileCoordinates.
     *
     * @param progressIndicator optional, used to report progress and to check for cancellation
     * @param force if true, an existing file will be overwritten during downloading
     * */
    fun downloadFile(
        fileCoordinates: FileCoordinates,
        progressIndicator: ProgressIndicator?,
        force: Boolean = false
    ): VirtualFile? {
        // Cancellation is checked only before the request; after that the indicator is passed on
        // to saveToFile.
        if (progressIndicator?.isCanceled == true) return null

        val downloadedFile: File? = performIoOperationSafely("Unable to download file from url: ${fileCoordinates.remoteUrl}") {
            HttpRequests.request(fileCoordinates.remoteUrl)
                .tuner { SwConnectionTuner.tuneConnection(it) }
                .connect {
                    // The extension is decided only after connecting, because a path without one
                    // takes it from the response content type.
                    val adjustedFile = adjustFileExtension(fileCoordinates.path, it.connection)
                    if (adjustedFile.exists()) {
                        // Without force an existing file is returned as is, and nothing is read
                        // from the connection.
                        if (!force) return@connect adjustedFile
                        Files.delete(adjustedFile.toPath())
                    }

                    it.saveToFile(adjustedFile, progressIndicator)
                }
        }

        // Null here covers a failed request, and the exists check covers a save that produced no
        // file.
        if (downloadedFile == null || !downloadedFile.exists()) return null
        return VfsUtil.findFile(downloadedFile.toPath(), false)
    }

    fun deleteOutdatedDownloads(filesToIgnore: Set<File>, fileType: SwDownloadableFileType) {
        val downloadDirectory = getFullPath(fileType)
        if (!downloadDirectory.exists() || !downloadDirectory.isDirectory()) return

        // The stream is closed by use because an open directory listing holds a file handle.
        Files.list(downloadDirectory).use { entries ->
            entries.filter { !filesToIgnore.contains(it.toFile()) }.forEach { path ->
                performIoOperationSafely("Can not delete outdated file \"${path.fileName}\"") {
                    if (path.isDirectory()) {
                        deleteSpecificationDir(path, filesToIgnore)
                    } else {
                        path.deleteIfExists()
                    }
                }
            }
        }
    }

    /**
     * Keeps the file's own extension; if it has none, picks one from the response content type.
     */
    private fun adjustFileExtension(path: Path, connection: URLConnection): File {
        // Backslashes are turned into slashes first so that splitting on "/" yields the last name
        // segment on every platform.
        val separated = PathUtil.toSystemIndependentName(path.toString())
        val fileName = separated.getFileName()

        val originExtension = FileUtilRt.getExtension(fileName)
        if (originExtension.isNotEmpty()) {
            return path.toFile()
        }

        // The header is compared exactly, so a value carrying parameters such as
        // "application/json; charset=utf-8" falls through to ".tmp".
        val extension = when (connection.getHeaderField("content-type")) {
            "application/json" -> ".json"
            "application/yaml" -> ".yaml"
            "application/java-archive" -> ".jar"
            "application/tar+gzip" -> ".tgz"
            else -> ".tmp"
        }

        val originFileName = FileUtilRt.getNameWithoutExtension(fileName)
        // A path with no parent can't be renamed and is kept without an extension.
        val newPath = path.parent?.resolve("$originFileName$extension")?.toFile()
        return newPath ?: path.toFile()
    }

    private fun String.getFileName(): String {
        // A path ending in "/" yields an empty name here.
        return this.split("/").last()
    }

    private fun deleteSpecificationDir(startDir: Path, filesToIgnore: Set<File>) {
        Files.walkFileTree(
            startDir,
            object : SimpleFileVisitor<Path>() {
                override fun visitFile(path: Path, attrs: BasicFileAttributes): FileVisitResult {
                    if (!filesToIgnore.contains(path.toFile())) {
                        Files.deleteIfExists(path)
                    }
                    return FileVisitResult.CONTINUE
                }

                override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
                    // Rethrowing leaves the walk, and the caller's wrapper logs the failure and
                    // goes on with the next entry.
                    if (exc != null) {
                        throw exc
                    }

                    // A directory is removed only once it is empty, so one that still holds an
                    // ignored file survives along with its parents.
                    val isEmpty = Files.list(dir).use { it.findAny().isEmpty }
                    if (isEmpty) {
                        Files.deleteIfExists(dir)
                    }
                    return FileVisitResult.CONTINUE
                }
            }
        )
    }

    private fun getFullPath(downloadableFileType: SwDownloadableFileType): Path {
        return myDownloadDirectory.resolve(downloadableFileType.relativePath)
    }

    private fun Url.isAcceptableUrl(): Boolean {
        if (this.scheme !in allowedSchemes) return false
        // A URL with an empty path has no file name to map onto a local file.
        if (this.path.isEmpty()) return false
        return true
    }

    private fun ensureAppropriateSubDirectoryExists(fileType: SwDownloadableFileType): Path? {
        return performIoOperationSafely("Unable to create directory for downloadable file of type \"$fileType\"") {
            Files.createDirectories(getFullPath(fileType))
        }
    }

    private fun Url.getFilePathByUrl(): String {
        val fileName = this.path.getFileName()
        // The directory is the MD5 hex of the whole URL path, so two URLs ending in the same file
        // name still land in different directories; the same path from another host maps to the
        // same place.
        val dirName = DigestUtil.md5().let {
            it.update(this.path.toByteArray())
            DigestUtil.digestToHash(it)
        }
        return "$dirName/$fileName"
    }

    /**
     * Only IOException and SecurityException become null with a warning; other exceptions,
     * including cancellation, go on to the caller.
     */
    private fun <T> performIoOperationSafely(customDescription: String, operation: () -> T?): T? {
        try {
            return operation()
        } catch (ex: IOException) {
            Logger.getInstance(SwDownloadManager::class.java).warn("Unable to process file. $customDescription", ex)
        } catch (ex: SecurityException) {
            Logger.getInstance(SwDownloadManager::class.java).warn("Unable to access file. $customDescription", ex)
        }
        return null
    }
}
