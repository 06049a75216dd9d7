package app.pace.ui.components

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Detects horizontal drags and feeds them to the slide offset. On release past the threshold
 * the slide commits once and confirms; otherwise it snaps back to the start.
 */
internal suspend fun PointerInputScope.slideToConfirmDrag(
    progress: () -> Float,
    span: Float,
    onConfirm: () -> Unit,
    committed: MutableState<Boolean>,
    offset: MutableFloatState,
    enabled: Boolean,
) {
    detectHorizontalDragGestures(
        onDragEnd = {
            if (progress() > 0.85f && !committed.value) {
                // Set before onConfirm, so a later release or drag can neither confirm again nor
                // move the thumb.
                committed.value = true
                offset.floatValue = span
                onConfirm()
            } else if (!committed.value) {
                offset.floatValue = 0f
            }
        },
        onHorizontalDrag = { _, dragAmount ->
            if (enabled && !committed.value) {
                // Clamped so the thumb stays on the track, between 0 at the start and span at the
                // end.
                offset.floatValue = (offset.floatValue + dragAmount).coerceIn(0f, span)
            }
        },
    )
}
