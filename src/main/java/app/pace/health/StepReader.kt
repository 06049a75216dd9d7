package app.pace.health

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import app.pace.data.StepSample
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.coroutines.cancellation.CancellationException

/**
 * Reads step counts from Health Connect. Steps are bucketed into hourly samples,
 * one per hour, taken from the source reporting the most steps in that hour.
 */
class StepReader(private val context: Context) {

    val permissions: Set<String> = setOf(
        HealthPermission.getReadPermission(StepsRecord::class),
    )

    private val client: HealthConnectClient? by lazy {
        // Stays null if the client cannot be created, so every read then returns empty.
        runCatching { clientOf(context) }.getOrNull()
    }

    companion object {
        /** Makes the device's client; the start class and the tests hand in a stand-in. */
        var clientOf: (Context) -> HealthConnectClient = { HealthConnectClient.getOrCreate(it) }
    }

    fun isAvailable(): Boolean =
        HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

    suspend fun hasPermission(): Boolean {
        val granted = client?.permissionController?.getGrantedPermissions() ?: return false
        return granted.containsAll(permissions)
    }

    /** Step total for today so far (from local midnight to now). */
    suspend fun todaySteps(): Int {
        val start = ZonedDateTime.now().toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant()
        // Only the top source per hour is summed, not every record.
        return hourly(start, Instant.now()).sumOf { it.count }
    }

    /** Hourly step samples across the whole [start, now] window, oldest first. */
    suspend fun samplesSince(start: Instant): List<StepSample> = hourly(start, Instant.now())

    private suspend fun hourly(start: Instant, end: Instant): List<StepSample> {
        val c = client ?: return emptyList()
        if (start >= end) return emptyList()
        // A failed read returns the same empty list as an hour range with no data; a cancellation
        // is passed on. Every page of the window is read.
        val records = runCatching {
            val all = ArrayList<StepsRecord>()
            var token: String? = null
            do {
                val page = c.readRecords(
                    ReadRecordsRequest(
                        StepsRecord::class,
                        TimeRangeFilter.between(start, end),
                        pageToken = token,
                    ),
                )
                all += page.records
                token = page.pageToken
            } while (token != null)
            all
        }.getOrElse { if (it is CancellationException) throw it; return emptyList() }
        if (records.isEmpty()) return emptyList()

        // hour-start -> (source package -> steps)
        val byHour = sortedMapOf<Instant, MutableMap<String, Long>>()
        for (r in records) {
            // A record is counted wholly in the hour its start falls in, even if it runs past that
            // hour.
            val hour = r.startTime.truncatedTo(ChronoUnit.HOURS)
            val pkg = r.metadata.dataOrigin.packageName
            val perSource = byHour.getOrPut(hour) { mutableMapOf() }
            perSource[pkg] = (perSource[pkg] ?: 0L) + r.count
        }

        val iso = DateTimeFormatter.ISO_INSTANT
        val out = ArrayList<StepSample>()
        // byHour is sorted by hour, so the output comes out oldest first.
        for ((hour, perSource) in byHour) {
            // If several apps push samples into one hour, keep the source reporting the most.
            val best = perSource.maxByOrNull { it.value } ?: continue
            val count = best.value.toInt()
            // Hours whose best source reports no steps produce no sample at all.
            if (count <= 0) continue
            out.add(
                StepSample(
                    uuid = uuidForHour(hour),
                    startDate = iso.format(hour),
                    endDate = iso.format(hour.plus(1, ChronoUnit.HOURS)),
                    count = count,
                    sourceName = "Health Connect",
                    sourceBundleIdentifier = best.key,
                    wasUserEntered = false,
                ),
            )
        }
        return out
    }

    /** Deterministic UUID per hour. */
    private fun uuidForHour(hour: Instant): String {
        // Same hour always yields the same id. Epoch 3600 is 0xe10, giving
        // "00000e10-0000-4000-8000-000000000e10"; the head is the low 32 bits, the tail is the
        // full value padded to 12 digits.
        val epoch = hour.epochSecond
        val tail = java.lang.Long.toHexString(epoch).padStart(12, '0').takeLast(12)
        val head = "%08x".format(epoch.toInt())
        return "$head-0000-4000-8000-$tail"
    }
}
