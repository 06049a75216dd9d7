package app.pace

import android.content.pm.PackageManager
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import androidx.test.core.app.ApplicationProvider
import app.pace.health.StepReader
import app.pace.stubs.PaceBackend
import org.junit.rules.ExternalResource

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
        StepReader.clientOf = { health }
    }
}
