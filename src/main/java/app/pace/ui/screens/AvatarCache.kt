package app.pace.ui.screens

import androidx.compose.ui.graphics.ImageBitmap

/**
 * In‑memory cache for decoded avatars, keyed by user id.
 */
internal object AvatarCache {
    private val map = LinkedHashMap<String, ImageBitmap>() // LinkedHashMap = insertion‑ordered

    /**
     * Get the avatar for [userId], loading it via [load] only on the first request.
     * @param load a suspending block that produces the ImageBitmap
     */
    suspend fun get(userId: String, load: suspend () -> ImageBitmap): ImageBitmap {
        // A hit returns without calling load. Entries are never removed, so each id keeps its
        // bitmap for the life of the object.
        map[userId]?.let { return it }
        val bmp = load()
        // If load throws, nothing is stored, so the next call for that id runs load again.
        map[userId] = bmp
        return bmp
    }
}
