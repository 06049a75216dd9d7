package app.pace

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.update

/** Crop+compress the picked photo locally and upload it; updates the profile. */
internal suspend fun AppModel.uploadAvatarBody(uri: Uri) {
    _state.update { it.copy(busy = true, status = null) }
    try {
        // A missing stream or an undecodable image returns without setting a status, and finally
        // still clears busy.
        val stream = getApplication<Application>().contentResolver.openInputStream(uri) ?: return
        val bitmap = stream.use { BitmapFactory.decodeStream(it) } ?: return
        val size = 256
        // scale to cover, then center-crop a square
        val scale = maxOf(size.toFloat() / bitmap.width, size.toFloat() / bitmap.height)
        // Example: 1000x500 gives scale 0.512, so 512x256, cropped at x=128, y=0. The coercion
        // stops float truncation from dropping a side below 256.
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt().coerceAtLeast(size),
            (bitmap.height * scale).toInt().coerceAtLeast(size),
            true,
        )
        val x = ((scaled.width - size) / 2).coerceAtLeast(0)
        val y = ((scaled.height - size) / 2).coerceAtLeast(0)
        val cropped = Bitmap.createBitmap(scaled, x, y, size, size)
        val out = ByteArrayOutputStream()
        cropped.compress(Bitmap.CompressFormat.JPEG, 80, out)
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        val b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        val profile = api.uploadAvatar(b64)
        _state.update { it.copy(profile = profile) }
    } catch (e: Throwable) {
        _state.update { it.copy(status = e.message?.take(120)) }
    } finally {
        _state.update { it.copy(busy = false) }
    }
}
