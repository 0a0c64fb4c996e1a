package ai.grazie

/**
 * Base of objects that travel with a request, such as its options.
 */
open class DataHolder
