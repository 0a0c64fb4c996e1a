package com.intellij.ml.llm.javascript.chat.context

/**
 * Packages named first in the chat's packages line, before the project's other dependencies.
 */
val webMostPopularNpmPackages: List<String> = listOf(
  "lodash", "axios", "express", "rxjs", "moment", "dayjs", "jquery", "redux", "@reduxjs/toolkit", "react-router-dom",
  "tailwindcss", "bootstrap", "webpack", "vite", "jest", "vitest", "eslint", "prettier", "zod", "graphql",
)
