package app.pace

import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.update

/** Reads the step samples of the last two days and syncs them; refreshes all data on success. */
internal suspend fun AppModel.syncStepsBody() {
    _state.update { it.copy(busy = true, status = null) }
    try {
        if (health.hasPermission()) {
            val since = Instant.now().minus(2, ChronoUnit.DAYS)
            val samples = health.samplesSince(since)
            // No samples means no upload, no refresh and an unchanged balance.
            if (samples.isNotEmpty()) {
                val res = api.syncSteps(samples)
                _state.update { it.copy(balanceBaseUnits = res.balanceBaseUnits) }
                refreshAll()
            }
        }
    } catch (e: Throwable) {
        _state.update { it.copy(status = e.message?.take(120)) }
    } finally {
        // Runs on every exit, including failure, so busy is never left set.
        _state.update { it.copy(busy = false) }
    }
}
