/*
 * Keeps the cookie jar in a plain text file and reads it again on every call, so the file is the
 * only state. setCookies merges new cookies in, and saveToRequest copies matching, unexpired
 * cookies into the request; both are synchronized on the service.
 */
package com.intellij.httpClient.http.request.cookies

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.Date
import org.apache.http.cookie.Cookie
import org.apache.http.impl.cookie.BasicClientCookie

/**
 * The cookie jar of a project: cookies that responses set, kept in `http-client.cookies` of the
 * request history folder, one `domain<TAB>path<TAB>name<TAB>value<TAB>expiry` line each, and sent
 * again with requests to their domain.
 */
@Service(Service.Level.PROJECT)
class HttpRequestCookiesStorage(private val project: Project) {
  @Synchronized
  @Throws(CookieStorageInvalidFileException::class)
  fun setCookies(cookies: Collection<Cookie>) {
    if (cookies.isEmpty()) return
    // A stored cookie is dropped when an incoming one has the same name, domain and path, so the
    // newer value replaces it.
    val stored = readCookies().filterNot { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
    val now = Date()
    // Expired incoming cookies are not stored, so a cookie sent already expired removes the stored
    // one; stored cookies are written back as read.
    write(stored + cookies.filterNot { it.isExpired(now) })
  }

  /**
   * Adds the stored cookies whose domain and path match the request's URL.
   */
  @Synchronized
  @Throws(CookieStorageInvalidFileException::class)
  fun saveToRequest(request: RestClientRequest) {
    val uri = try { URI(request.url) } catch (e: Exception) { return }
    val host = uri.host ?: return
    // A URL with no path matches as `/`.
    val path = uri.path.ifEmpty { "/" }
    val now = Date()
    // Domains match exactly or as a suffix after a dot: `.example.com` matches `example.com` and
    // `api.example.com`, but not `myexample.com`. A cookie whose name is already in the request is
    // not added.
    readCookies().filter { cookie ->
      val domain = cookie.domain.removePrefix(".")
      (host == domain || host.endsWith(".$domain")) && path.startsWith(cookie.path ?: "/") && !cookie.isExpired(now)
    }.forEach { cookie -> if (request.biscuits.none { it.name == cookie.name }) request.biscuits.add(cookie) }
  }

  private fun readCookies(): List<Cookie> {
    val file = getDefaultCookieFilePath(project)
    if (!Files.exists(file)) return emptyList()
    try {
      return Files.readAllLines(file).filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
        val parts = line.split('\t')
        // One line without exactly five tab-separated fields fails the whole read.
        if (parts.size != 5) throw CookieStorageInvalidFileException("Invalid line in ${file.fileName}: $line")
        BasicClientCookie(parts[2], parts[3]).apply {
          domain = parts[0]
          path = parts[1]
          // An empty or non-numeric expiry gives a cookie with no expiry date.
          expiryDate = parts[4].toLongOrNull()?.let { Date(it) }
        }
      }
    }
    catch (e: IOException) {
      throw CookieStorageInvalidFileException(e.message ?: file.toString(), e)
    }
  }

  private fun write(cookies: List<Cookie>) {
    val file = getDefaultCookieFilePath(project)
    try {
      Files.createDirectories(file.parent)
      // The file is rewritten whole, with a header line that readCookies skips as a comment.
      Files.write(file, listOf("# domain\tpath\tname\tvalue\texpiry") +
                        cookies.map { "${it.domain}\t${it.path ?: "/"}\t${it.name}\t${it.value}\t${it.expiryDate?.time ?: ""}" })
    }
    catch (e: IOException) {
      throw CookieStorageInvalidFileException(e.message ?: file.toString(), e)
    }
  }

  companion object {
    private const val COOKIES_FILE = "http-client.cookies"

    @JvmStatic
    fun getInstance(project: Project): HttpRequestCookiesStorage = project.service()

    @JvmStatic
    fun getDefaultCookieFilePath(project: Project): Path = HttpRequestHistoryManager.getDefaultDirectoryPath(project).resolve(COOKIES_FILE)
  }
}
