package ai.grazie.client.common.subscription

/**
 * Marks a notification with its sender, so a subscriber can tell its own changes from others'.
 */
public data class NotifyID(public val id: String)
