package app.pace

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import app.pace.health.StepReader
import app.pace.stubs.PaceBackend
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Runs before the activity starts: the backend stand-in at the app's own setting, with no users,
 * and a fresh Health Connect stand-in whose READ_STEPS is not granted yet.
 */
class PaceRule : ExternalResource() {
    val permissions = FakePermissionController(false)
    val health = FakeHealthConnectClient(permissionController = permissions)

    override fun before() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val url = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("app.pace.API_URL")!!
        PaceBackend.start(url)
        PaceBackend.reset()
        // AndroidX keeps the process's first Application in its view-model factory; each test has a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        StepReader.clientOf = { health }
    }

    /** Puts a walk of [count] steps, recorded by [source], into the device's step store. */
    fun walk(count: Long, start: Instant = Instant.now().minusSeconds(1200), source: String = "com.fit") {
        health.setPackageName(source)
        val record = StepsRecord(start, ZoneOffset.UTC, start.plusSeconds(600), ZoneOffset.UTC, count, Metadata.autoRecorded(Device(type = Device.TYPE_PHONE)))
        runBlocking { health.insertRecords(listOf(record)) }
    }
}

typealias PaceCompose = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val PaceCompose.model: AppModel get() = ViewModelProvider(activity)[AppModel::class.java]

/** Waits for the app's state, as the server's answers arrive. */
fun PaceCompose.until(what: (UiState) -> Boolean) {
    waitUntil(20_000) { what(model.state.value) }
    waitForIdle()
}

/** A new account past onboarding and the goal gate, as the app leaves a new user on Home. */
fun PaceCompose.signedUp(email: String = "ann@pace.app", password: String = "secret1") {
    runOnUiThread {
        model.setOnboardingSeen(true)
        model.signIn(email, password, true)
    }
    until { it.signedIn && !it.busy && it.config != null }
    runOnUiThread { model.setGoal(8000) }
    until { it.goalSet && !it.busy }
}

/** The dock: 0 Home, 1 Rewards, 2 Stats, 3 Leaderboard. */
fun PaceCompose.tab(index: Int) {
    onAllNodes(isSelectable())[index].performClick()
    waitForIdle()
}

/** Answers the READ_STEPS request as the system's permission sheet would. */
fun PaceCompose.answerHealth(pace: PaceRule, grant: Boolean) {
    val request = shadowOf(activity as ComponentActivity).lastRequestedPermission
    if (grant) {
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        pace.permissions.grantPermissions(request.requestedPermissions.toSet())
    }
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    runOnUiThread { activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result }) }
    waitForIdle()
}
