/*
 * Checks reading steps from Health Connect and sending them to the server. It covers granting or
 * refusing access from the onboarding and Home prompts, syncing two days of records, syncing with
 * none, and how StepReader merges raw records. Steps enter the device store through PaceRule.walk,
 * and answerHealth replies to the activity's last permission request. Results are checked both in
 * UiState and in the backend's stored samples for the test account.
 */
package app.pace

import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.pace.health.StepReader
import app.pace.stubs.PaceBackend
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Nine in the morning yesterday in the device's time zone, so records placed from here fall in
     * a known local hour one day back.
     */
    private val yesterdayAt9 = LocalDate.now().minusDays(1).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant()

    @Test
    fun connectOnOnboardingGrantsAndHomeShowsTheDevicesSteps() {
        // Steps are recorded before access is granted, so Home must read a count that is already
        // in the store.
        pace.walk(2350)
        rule.onNodeWithText("hey").performClick()
        // Waits through the timed onboarding page before the next tap.
        rule.mainClock.advanceTimeBy(5000)
        rule.onNodeWithText("tap to continue").performClick()
        rule.mainClock.advanceTimeBy(5000)
        rule.onNodeWithText("tap to continue").performClick()
        rule.onNodeWithText("Get started").performClick()
        rule.onNodeWithText("Connect").performClick()
        rule.answerHealth(pace, grant = true)
        rule.until { it.onboardingSeen && it.healthGranted }

        rule.signedUp()
        rule.onNodeWithText("Welcome to Pace.").assertExists()
        rule.onNodeWithText("Let's go").performClick()
        rule.onNodeWithText("HEALTH CONNECT").assertDoesNotExist()
        rule.onNodeWithText("2350").assertExists()
        // 2350 steps with the next token at 3000 leaves 650.
        rule.onNodeWithText("650 steps to your next token").assertExists()
        rule.onNodeWithText("Sync steps").assertHasClickAction()
        rule.tab(2)
        rule.onNodeWithText("2350").assertExists()
    }

    @Test
    fun refusedAccessChangesNothing() {
        rule.signedUp()
        rule.onNodeWithText("Connect Health Connect").performClick()
        rule.answerHealth(pace, grant = false)
        rule.onNodeWithText("HEALTH CONNECT").assertExists()
        // Without access the sync button stays without a click action.
        rule.onNodeWithText("Sync steps").performScrollTo().assertHasNoClickAction()
        assertEquals(false, rule.model.state.value.healthGranted)
    }

    @Test
    fun syncSendsTwoDaysAndEveryViewFollowsTheServer() {
        rule.signedUp()
        rule.onNodeWithText("Connect Health Connect").performClick()
        rule.answerHealth(pace, grant = true)
        // Yesterday two sources shared an hour: the larger counts.
        pace.walk(3000, yesterdayAt9, "com.watch")
        pace.walk(1200, yesterdayAt9.plusSeconds(900), "com.phone")
        pace.walk(1500)
        rule.onNodeWithText("Sync steps").performScrollTo().performClick()
        rule.until { !it.busy && it.earnings.size == 2 }
        val state = rule.model.state.value
        // The asserts match one token per 1000 steps. Yesterday's hour counts only the larger
        // source, 3000, giving 3; today's 1500 gives 1; so 4 in all. The dropped 1200 is never
        // sent, so the stored samples sum to 4500.
        assertEquals(4, state.balanceTokens)
        // Daily earnings list today before yesterday: 1 then 3.
        assertEquals(listOf(1, 3), state.dailyEarnings.map { state.tokens(it.baseUnits) })
        assertEquals(4500, PaceBackend.user("ann@pace.app").samples.values.sumOf { it.count })
        rule.tab(2)
        assertEquals(2, rule.onAllNodesWithText("Steps").fetchSemanticsNodes().size)
    }

    @Test
    fun syncWithNoRecordsSendsNothing() {
        rule.signedUp()
        pace.permissions.grantPermissions(rule.model.health.permissions)
        rule.runOnUiThread { rule.model.syncSteps() }
        rule.waitForIdle()
        // A short pause lets the sync coroutine start before the wait for busy to clear.
        Thread.sleep(300)
        rule.until { !it.busy }
        assertEquals(0, rule.model.state.value.balanceBaseUnits)
        assertTrue(PaceBackend.user("ann@pace.app").samples.isEmpty())
    }

    @Test
    fun readerKeepsTheBestSourcePerHourAndBucketsByStart() {
        val reader = StepReader(ApplicationProvider.getApplicationContext())
        val since = Instant.now().minus(2, ChronoUnit.DAYS)
        // Without access, and with no records, nothing is read.
        assertEquals(emptyList<Any>(), runBlocking { reader.samplesSince(since) })
        pace.permissions.grantPermissions(reader.permissions)
        assertEquals(emptyList<Any>(), runBlocking { reader.samplesSince(since) })

        pace.walk(700, yesterdayAt9.plusSeconds(3000), "com.watch") // 9:50, runs past ten: counts in nine
        pace.walk(500, yesterdayAt9.plusSeconds(600), "com.watch")
        pace.walk(1000, yesterdayAt9, "com.phone")
        pace.walk(300, yesterdayAt9.plusSeconds(3600), "com.phone")
        // In the nine o'clock hour the watch has 700 + 500 = 1200 against the phone's 1000, so the
        // watch wins. The phone's 300 at ten is alone in its hour.
        val samples = runBlocking { reader.samplesSince(since) }
        assertEquals(listOf(1200, 300), samples.map { it.count })
        assertEquals(listOf("com.watch", "com.phone"), samples.map { it.sourceBundleIdentifier })
        assertEquals(listOf(yesterdayAt9.toString(), yesterdayAt9.plusSeconds(3600).toString()), samples.map { it.startDate })
        // Each hourly sample gets its own uuid.
        assertEquals(samples.map { it.uuid }.distinct().size, 2)
        // A second read returns equal samples, uuids included, so the same records always map to
        // the same identifiers.
        assertEquals(samples, runBlocking { reader.samplesSince(since) })

        // Half-minute samples from eleven on fill more than one page of records: all pages count.
        for (i in 0 until 1100) pace.walk(10, yesterdayAt9.plusSeconds(7200L + 30 * i), "com.band")
        // The 1100 records of 10 steps add 11000 to the earlier 1200 and 300, giving 12500. They
        // come from one source and spread over about nine hours from eleven.
        assertEquals(12500, runBlocking { reader.samplesSince(since) }.sumOf { it.count })
    }
}
