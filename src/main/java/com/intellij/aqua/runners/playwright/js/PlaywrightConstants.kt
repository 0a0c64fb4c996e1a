package com.intellij.aqua.runners.playwright.js

import com.intellij.aqua.runners.js.core.CliOption

/**
 * Paths are relative and begin with a slash, so a caller appends them directly to a base directory
 * without adding a separator.
 */
const val PLAYWRIGHT_REPORTING_DIR_RELATIVE_PATH = "/reporting"

/**
 * Built from the reporting dir, giving "/reporting/playwright/playwrightReporter.js"; changing the
 * dir constant moves the reporter too.
 */
const val PLAYWRIGHT_REPORTER_RELATIVE_PATH = "$PLAYWRIGHT_REPORTING_DIR_RELATIVE_PATH/playwright/playwrightReporter.js"

/**
 * Config file names, in the order tried or offered: TypeScript, then CommonJS, then ES module.
 */
val PLAYWRIGHT_CONFIG_FILE_NAMES = listOf("playwright.config.ts", "playwright.config.js", "playwright.config.mjs")

const val PLAYWRIGHT_TEST_DIR_PROP_NAME = "testDir"
/**
 * CLI options offered by the editor. Each short and long spelling gets its own entry, as with "-c"
 * and "--config", or "-x" and "--max-failures". The shortOption field holds the argument
 * placeholder, and it is null for flags that take no value.
 */
val PLAYWRIGHT_CLI_OPTIONS = listOf(
    CliOption(longOption = "--headed", shortOption = null, description = "run tests in headed browsers"),
    CliOption(longOption = "--browser", shortOption = "<browser name>", description = "run tests in specific browser"),
    CliOption(longOption = "--debug", shortOption = null, description = "run tests with playwright inspector"),
    CliOption(longOption = "-c", shortOption = "< file>", description = "configuration file"),
    CliOption(longOption = "--config", shortOption = "< file>", description = "configuration file"),
    CliOption(longOption = "--forbid-only", shortOption = null, description = "disallow test.only"),
    CliOption(longOption = "--global-timeout", shortOption = "<number>", description = "timeout for the whole test in ms"),
    CliOption(longOption = "--list", shortOption = null, description = "list al tests, but do not run them"),
    CliOption(longOption = "-x", shortOption = "<N>", description = "stop after the first N failures"),
    CliOption(longOption = "--max-failures", shortOption = "<N>", description = "stop after the first N failures"),
    CliOption(longOption = "--output", shortOption = "<dir>", description = "directory for artifacts produced by tests"),
    CliOption(longOption = "--project", shortOption = "<name>", description = "only run tests for specified project"),
    CliOption(longOption = "--quiet", shortOption = null, description = "supress stdout and stderr from tests"),
    CliOption(longOption = "--repeat-each", shortOption = "<N>", description = "run each test N times"),
    CliOption(longOption = "--retries", shortOption = "<number>", description = "max number of retries for flaky tests"),
    CliOption(longOption = "--shard", shortOption = "<shard>", description = "shard tests and execute only selected shard"),
    CliOption(longOption = "--timeout", shortOption = "<number>", description = "max timeout for each test in ms"),
    CliOption(longOption = "--trace", shortOption = "<mode>", description = "force tracing mode"),
    CliOption(longOption = "--ignore-snapshots", shortOption = null, description = "whether to ignore snapshots"),
    CliOption(longOption = "--update-snapshots", shortOption = null, description = "whether to update snapshots"),
    CliOption(longOption = "-u", shortOption = null, description = "whether to update snapshots"),
    CliOption(longOption = "-j", shortOption = "<number>", description = "max number of concurrent workers"),
    CliOption(longOption = "--workers", shortOption = "<number>", description = "max number of concurrent workers"),
)
