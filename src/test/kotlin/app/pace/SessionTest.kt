/*
 * Tests the session's life. It covers surviving a recreated activity with a fresh view model,
 * refusal after account deletion, how a failed call reaches the state, and an expired access
 * token. Each test acts through the view model on the UI thread and waits on its state before
 * checking.
 */
package app.pace

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.pace.stubs.PaceBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aRestartOpensSignedInWithoutOnboarding() {
        rule.signedUp()
        val before = rule.model
        // As after the process died: a new view model reads what the app kept.
        rule.activity.viewModelStore.clear()
        rule.activityRule.scenario.recreate()
        assertNotSame(before, rule.model)
        rule.until { it.signedIn && !it.busy && it.profile != null }
        // Everything refreshAll reads is back.
        val s = rule.model.state.value
        listOf(s.config, s.rewards, s.badges, s.onboarding).forEach(::assertNotNull)
        assertEquals(8000, s.dailyStepGoal)
        rule.onNodeWithText("STEPS TODAY").assertExists()
        // "hey" is onboarding's text, so its absence shows onboarding is not shown again.
        rule.onNodeWithText("hey").assertDoesNotExist()
    }

    @Test
    fun afterDeleteTheOldPasswordIsRefused() {
        rule.signedUp()
        rule.runOnUiThread { rule.model.deleteAccount() }
        rule.until { !it.signedIn && !it.busy }
        rule.onNodeWithText("SAVE YOUR PROGRESS").assertExists()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("ann@pace.app")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("secret1")
        rule.onNodeWithText("Sign in").performClick()
        rule.until { !it.busy && it.status != null }
        // Deleting removes the stub's user, and the stub answers an unknown email with the same
        // message as a wrong password.
        rule.onNodeWithText("HTTP 400: Invalid email or password").assertExists()
    }

    @Test
    fun aFailingCallSetsTheStatusAndClearsBusy() {
        rule.signedUp()
        rule.runOnUiThread { rule.model.collectDaily() }
        rule.until { !it.busy && it.rewards?.daily?.claimed == true }
        rule.runOnUiThread { rule.model.collectDaily() }
        // The second collect on one day gets 409 from the stub, and its status and message land in
        // state.status.
        rule.until { !it.busy && it.status != null }
        assertEquals("HTTP 409: Today's drop is already collected", rule.model.state.value.status)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnce() {
        rule.signedUp()
        // Every access token now counts as expired, so the next call gets 401. The drop arriving
        // with no status means the app renewed the session and repeated the call.
        PaceBackend.expireAccessTokens()
        rule.runOnUiThread { rule.model.collectDaily() }
        rule.until { !it.busy && it.rewards?.daily?.claimed == true }
        assertEquals(null, rule.model.state.value.status)
        assertEquals(10, rule.model.state.value.balanceTokens)
    }
}
