package com.intellij.ruby.llm

/**
 * Gems kept first in the chat's dependencies line when a project has too many to list.
 */
internal object RubyChatContextProviderMostPopularGemsClosure2 : () -> Set<String> {
  override fun invoke(): Set<String> = setOf(
    "rails", "rake", "bundler", "rack", "activesupport", "activerecord", "actionpack", "railties", "sinatra", "puma",
    "rspec", "rspec-rails", "minitest", "capybara", "factory_bot", "rubocop", "sidekiq", "devise", "pg", "mysql2",
    "sqlite3", "redis", "nokogiri", "json", "faraday", "grape", "hanami", "sequel", "thor", "pry",
  )
}
