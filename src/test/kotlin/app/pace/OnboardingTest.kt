/*
 * Walks the first-run flow on a fresh install. It covers the opening page, paging by taps, the
 * help sheet, declining the health prompt with Not now, and sign-up leading to the welcome screen
 * and then Home. Time is driven by the compose test clock, so typed text and timed pages are
 * checked at fixed moments.
 */
package app.pace

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchShowsTheFirstOnboardingPage() {
        rule.onNodeWithText("hey").assertExists()
        rule.onNodeWithText("tap to continue").assertExists()
    }

    @Test
    fun tapsWalkThePagesAndNotNowEndsOnboarding() {
        rule.onNodeWithText("hey").performClick()
        // A tap while the promise types finishes it and stays; the next tap moves on.
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithText("tap to continue").performClick()
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithText("That ends today.").assertExists()
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("tap to continue").performClick()
        rule.onNodeWithText("Earn crypto while walking").assertExists()

        rule.onNodeWithText("?").performClick()
        rule.onNodeWithText("HOW IT WORKS").assertExists()
        rule.onNodeWithText("Close").performScrollTo().performClick()
        rule.onNodeWithText("Earn crypto while walking").assertExists()

        // Waits out the page's timing before tapping on.
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("tap to continue").performClick()
        rule.onNodeWithText("Get started").performClick()
        rule.onNodeWithText("CONNECT HEALTH").assertExists()
        rule.onNodeWithText("Not now").performClick()
        rule.onNodeWithText("SAVE YOUR PROGRESS").assertExists()
        // The welcome screen needs an account, so it stays hidden until sign-up.
        rule.onNodeWithText("Welcome to Pace.").assertDoesNotExist()

        rule.signedUp()
        rule.onNodeWithText("Welcome to Pace.").assertExists()
        rule.onNodeWithText("Let's go").performClick()
        rule.onNodeWithText("STEPS TODAY").assertExists()
    }
}
