/*
 * Holds the fixed list of Vitest options that the completion provider shows, and the helpers that
 * turn it into per-flag items. Each `CliOption` groups the aliases of one option with its
 * parameter placeholder and help text. `toCliOptionFlags` flattens that grouping into one
 * `CliOptionFlag` per alias. `isPrimaryFlag` decides which alias counts as the long form, and
 * `CliOptionFlag.description` relies on it when it points a short alias to its long form.
 */
@file:JvmName("VitestCliOptionsCompletionProviderKt")

package com.intellij.javascript.testing.vitest

import kotlin.text.startsWith

/**
 * The list order is the order in which items are first produced for completion. Aliases of one
 * option sit together in a single entry, so a short and a long flag share one description. A null
 * parameter marks a switch that takes no value. Square brackets, as in "[api]" or "[since]", mark
 * a value that may be left out, while angle brackets mark one that is required.
 */
internal val cliOptions: List<CliOption> =
  listOf(
    CliOption(listOf("-r", "--root"), "<path>", "root path"),
    CliOption(listOf("-c", "--config"), "<path>", "path to config file"),
    CliOption(listOf("-u", "--update"), null, "update snapshot"),
    CliOption(listOf("-w", "--watch"), null, "Smart & instant watch mode"),
    CliOption(listOf("-t", "--testNamePattern"), "<pattern>", "run tests with full names matching the specified pattern"),
    CliOption(listOf("--dir"), "<path>", "base directory to scan for the test files"),
    CliOption(listOf("--ui"), null, "enable UI"),
    CliOption(listOf("--open"), null, "open UI automatically (default: !process.env.CI))"),
    CliOption(
      listOf("--api"),
      "[api]",
      "serve API, available options: --api.port <port>, --api.host [host] and --api.strictPort",
    ),
    CliOption(listOf("--threads"), null, "enabled threads (default: true)"),
    CliOption(listOf("--silent"), null, "silent console output from tests"),
    CliOption(listOf("--isolate"), null, "isolate environment for each test file (default: true)"),
    CliOption(listOf("--outputTruncateLength"), "<length>", "diff output length (default: 80)"),
    CliOption(listOf("--outputDiffLines"), "<lines>", "number of diff output lines (default: 15)"),
    CliOption(
      listOf("--outputFile"),
      "<filename/-s>",
      "write test results to a file when the --reporter=json or --reporter=junit option is also specified, use cac's dot notation for individual outputs of multiple reporters",
    ),
    CliOption(listOf("--coverage"), null, "enable coverage report"),
    CliOption(listOf("--run"), null, "do not watch"),
    CliOption(listOf("--mode"), "<name>", "override Vite mode (default: test)"),
    CliOption(listOf("--globals"), null, "inject apis globally"),
    CliOption(listOf("--dom"), null, "mock browser api with happy-dom"),
    CliOption(listOf("--browser"), null, "run tests in browser"),
    CliOption(listOf("--environment"), "<env>", "runner environment (default: node)"),
    CliOption(listOf("--passWithNoTests"), null, "pass when no tests found"),
    CliOption(listOf("--allowOnly"), null, "Allow tests and suites that are marked as only (default: !process.env.CI)"),
    CliOption(listOf("--dangerouslyIgnoreUnhandledErrors"), null, "Ignore any unhandled errors that occur"),
    CliOption(listOf("--shard"), "<shard>", "Test suite shard to execute in a format of <index>/<count>"),
    CliOption(listOf("--changed"), "[since]", "Run tests that are affected by the changed files (default: false)"),
    CliOption(
      listOf("--sequence"),
      "<options>",
      "Define in what order to run tests (use --sequence.shuffle to run tests in random order)",
    ),
    CliOption(listOf("--no-color"), null, "Removes colors from the console output (default: true)"),
    CliOption(listOf("--segfault-retry"), "<times>", "Return tests on segment fault (default: 0)"),
  )

/**
 * Each alias becomes its own item that refers back to the shared option, and the original order is
 * kept. For example, `CliOption(["-r", "--root"])` yields two items, "-r" then "--root", both
 * pointing at the same option. An option whose flag list is empty yields no items.
 */
internal fun toCliOptionFlags(cliOptions: List<CliOption>): List<CliOptionFlag> =
  cliOptions.flatMap { cliOption -> cliOption.flags.map { CliOptionFlag(it, cliOption) } }

/**
 * Only the "--" prefix is checked, so "--no-color" and "--segfault-retry" are primary while "-r"
 * is not. A flag with no dashes at all is also not primary.
 */
internal fun isPrimaryFlag(flag: String): Boolean = flag.startsWith("--")
