package ai.grazie.utils.mpp

/**
 * Builds a [T] from data files read through a [RootDataLoader].
 */
interface FromResourceProvider<T> {
    suspend fun load(loader: RootDataLoader): T
}
