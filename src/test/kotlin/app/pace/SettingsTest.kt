/*
 * Walks the Settings screen and the dock. Each row opens its sheet, and Close returns to Settings.
 * The tests also check that dock tabs show their screens, that Learn again restarts onboarding,
 * and that sign-out and delete return to sign-in.
 */
package app.pace

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.pace.stubs.PaceBackend
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun openSettings() {
        rule.signedUp()
        rule.onNodeWithContentDescription("Settings").performClick()
    }

    @Test
    fun rowsOpenProfileGoalAndWalletAndCloseBackToSettings() {
        openSettings()
        // The stub names a new user after the email's part before '@', so the profile row reads
        // "ann".
        rule.onNodeWithText("ann").performClick()
        rule.onNodeWithText("Upload photo").assertExists()
        rule.onNodeWithText("Close").performClick()

        rule.onNodeWithText("8000").performClick()
        rule.onNodeWithText("DAILY GOAL").assertExists()
        rule.onNodeWithText("Close").performScrollTo().performClick()

        // A new account has no wallet, so its row reads "Not set".
        rule.onNodeWithText("Not set").performClick()
        rule.onNodeWithText("Paste your address").assertExists()
        rule.onNodeWithText("Close").performClick()
        // Learn again is on Settings, so seeing it confirms the wallet sheet closed back there;
        // the next Close leaves Settings itself.
        rule.onNodeWithText("Learn again").assertExists()
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Learn again").assertDoesNotExist()
    }

    @Test
    fun theDockSwitchesTabs() {
        rule.signedUp()
        // Pairs of dock index and screen heading; ending with 0 checks switching back home after
        // the others.
        for ((index, title) in listOf(1 to "FIRST WEEK", 2 to "ACTIVITY TODAY", 3 to "RANKING", 0 to "STEPS TODAY")) {
            rule.tab(index)
            // The dock items are the selectable nodes, in tab-index order.
            rule.onAllNodes(isSelectable())[index].assertIsSelected()
            rule.onNodeWithText(title).assertExists()
        }
    }

    @Test
    fun learnAgainStartsOnboardingOver() {
        openSettings()
        rule.onNodeWithText("Learn again").performClick()
        rule.onNodeWithText("hey").assertExists()
    }

    @Test
    fun signOutReturnsToSignIn() {
        openSettings()
        rule.onNodeWithText("Sign out").performClick()
        rule.until { !it.signedIn }
        rule.onNodeWithText("SAVE YOUR PROGRESS").assertExists()
    }

    @Test
    fun deleteAsksFirstThenDeletes() {
        openSettings()
        rule.onNodeWithText("Delete account").performClick()
        rule.onNodeWithText("Delete your account? Your steps, balance, badges and streak go with it, and this cannot be undone.").assertExists()
        // The first tap only asks; the account stays until Delete is confirmed.
        assertTrue(rule.model.state.value.signedIn)
        rule.onNodeWithText("Delete").performClick()
        rule.until { !it.signedIn && !it.busy }
        rule.onNodeWithText("SAVE YOUR PROGRESS").assertExists()
        // PaceBackend.user throws when no user has that email, so a failure shows the account is
        // gone from the stub.
        assertTrue(runCatching { PaceBackend.user("ann@pace.app") }.isFailure)
    }
}
