/*
 * Checks, against a running tsserver from TsServer, that the command classes serialize into
 * requests tsserver answers. The execute extension sends a command's name and serialized object
 * through request and wraps the raw reply in a JSLanguageServiceAnswer. The test asks for the
 * status, opens a file, then requests its diagnostics, completion details and code fixes in that
 * order.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.google.gson.Gson
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.lang.typescript.compiler.languageService.TsServer
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptStatusResponse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptCommandsTest {
    private val gson = Gson()

    /**
     * Sends the command as the service protocol does: its name, and its serializable object as the arguments (none for the
     * shared null object, which Gson writes as null).
     */
    private fun TsServer.execute(command: JSLanguageServiceSimpleCommand): JSLanguageServiceAnswer {
        // Any tree that is not a JSON object is sent as no arguments, not only the null case.
        val arguments = gson.toJsonTree(command.toSerializableObject()).takeIf { it.isJsonObject }?.asJsonObject
        return JSLanguageServiceAnswer(request(command.command, arguments).toString())
    }

    @Test
    @Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    fun `a file opened in tsserver gives its errors back, and the commands are understood`(@TempDir folder: Path) {
        val file = folder.resolve("a.ts")
        // Three lines: a typed function, a number constant assigned its string result, and an
        // unresolved "gre".
        Files.writeString(file, "function greet(name: string): string { return name; }\nconst n: number = greet('x');\ngre")
        // use closes the server when the block ends, whether it ends normally or by an exception.
        TsServer.start().use { server ->
            val status = server.execute(StatusCommand())
            assertTrue(gson.fromJson(status.element, TypeScriptStatusResponse::class.java).body!!.version!!.startsWith("5.0"))

            // The file is opened first so that the requests below refer to a file the server
            // knows.
            server.send("open", gson.toJsonTree(TypeScriptFileWithConfigArgs(file.toString())).asJsonObject)
            val answer = server.execute(TypeScriptCommandWithArguments("semanticDiagnosticsSync", TypeScriptFileWithConfigArgs(file.toString())))
            assertEquals("response", answer.type)
            val errors = gson.fromJson(answer.element["body"], Array<TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics>::class.java)
            // Positions are 1-based: 2:7 is "n" in "const n", and 3:1 is the start of "gre".
            assertEquals(listOf("2:7 2322 error", "3:1 2304 error"), errors.map { "${it.start!!.line}:${it.start!!.offset} ${it.code} ${it.category}" })
            assertEquals("Cannot find name 'gre'.", errors[1].text)

            val details = server.execute(CompletionDetailsRequest(listOf("greet")).also {
                it.arguments.file = TypeScriptFileObject(file.toString()).file
                it.arguments.line = 3
                it.arguments.offset = 4
            })
            assertEquals("greet", details.element["body"].asJsonArray[0].asJsonObject["name"].asString)

            val fixes = server.execute(GetCodeFixesRequest())
            // The body is a list of error codes as strings, and it must include 2304, the code
            // reported for "gre".
            assertTrue(fixes.element["body"].asJsonArray.any { it.asString == "2304" })
        }
    }
}
