/*
 * Tests the rewards flows against the stub backend: the daily drop, the first-week ladder with its
 * mystery box, and the badges. Each test signs up, moves between dock tabs (0 home, 1 rewards, 2
 * stats), waits for the view model to settle, then checks the screens and the model's state.
 */
package app.pace

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.pace.stubs.PaceBackend
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardsTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun dailyDropCollectsOnceAndEveryViewFollows() {
        rule.signedUp()
        // Home shows the drop as waiting; the same text must vanish there once it is collected.
        rule.onNodeWithText("WAITING FOR YOU").assertExists()
        rule.tab(1)
        rule.onNodeWithText("Today's drop").assertExists()
        // A new user has no streak, so the stub's multiplier is 1 + 0.1 times 0 = 1.0 and the drop
        // is 10 tokens, the balance checked below.
        rule.onNodeWithText("0-day streak · 1.0x").assertExists()
        rule.onNodeWithText("Collect").performScrollTo().performClick()
        rule.until { !it.busy && it.rewards?.daily?.claimed == true }
        rule.onNodeWithText("Collect").assertDoesNotExist()
        assertEquals(10, rule.model.state.value.balanceTokens)
        assertEquals("daily_drop", rule.model.state.value.earnings.first().kind)
        rule.tab(0)
        rule.onNodeWithText("WAITING FOR YOU").assertDoesNotExist()
        rule.onNodeWithText("10").assertExists()
        rule.tab(2)
        rule.onNodeWithText("Daily drop").performScrollTo().assertExists()
    }

    @Test
    fun ladderDaysOpenTheRewardScreenAndAMysteryTakesThreeTaps() {
        rule.signedUp()
        // With sign-up two days back, the stub counts 2 days since joining and unlocks days 1 to 3
        // (d <= since + 1); day 1 pays 5 times 1 = 5.
        PaceBackend.user("ann@pace.app").joined = LocalDate.now().minusDays(2)
        rule.tab(1)
        rule.onNodeWithText("Collect 5").performClick()
        rule.until { !it.busy && it.reward != null }
        rule.onNodeWithText("You received").assertExists()
        rule.onNodeWithText("5 PACE").assertExists()
        rule.onNodeWithText("Close").performClick()
        assertEquals(null, rule.model.state.value.reward)

        // Day 3 unlocked once sign-up is two days back: a mystery box.
        rule.onNodeWithText("Day 3").performClick()
        rule.until { !it.busy && it.reward != null }
        rule.onNodeWithText("MYSTERY BOX").assertExists()
        // Advancing Compose's test clock by 5000 ms lets time-driven effects after the three taps
        // finish before the result is checked.
        repeat(3) { rule.onNodeWithText("Tap anywhere to open").performClick() }
        rule.mainClock.advanceTimeBy(5000)
        rule.onNodeWithText("You received").assertExists()
        val tokens = rule.model.state.value.reward!!.first
        // The stub draws a mystery box's tokens at random from 10 to 50, so the figure is read
        // back from the state.
        assertTrue(tokens in 10..50)
        rule.onNodeWithText("$tokens PACE").assertExists()
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("You received").assertDoesNotExist()
    }

    @Test
    fun badgesShowProgressAndAnEarnedOneCollectsOnce() {
        rule.signedUp()
        pace.permissions.grantPermissions(rule.model.health.permissions)
        // 1,500 synced steps pass First steps' 1,000, leaving it earned but uncollected, and mint
        // 1,500 / 1,000 = 1 token.
        pace.walk(1500)
        rule.runOnUiThread { rule.model.syncSteps() }
        rule.until { !it.busy && it.badges?.badges?.any { b -> b.claimable } == true }
        rule.tab(1)
        rule.onNodeWithText("See all 6 badges").performScrollTo().performClick()
        rule.onNodeWithText("1 of 6").assertExists()
        rule.onAllNodesWithText("On a roll").onLast().performClick()
        // No day reached its goal, so the streak is 0 and On a roll still needs 3 days.
        rule.onNodeWithText("3 to go").assertExists()
        rule.onNodeWithText("Close").performClick()

        rule.onAllNodesWithText("First steps").onFirst().performScrollTo().performClick()
        rule.onNodeWithText("Collect 5 PACE").performClick()
        rule.until { !it.busy && it.badges?.badges?.none { b -> b.claimable } == true }
        // 1 token from the steps plus the badge's 5.
        assertEquals(6, rule.model.state.value.balanceTokens)
        rule.onAllNodesWithText("First steps").onFirst().performScrollTo().performClick()
        rule.onNodeWithText("+5 PACE earned").assertExists()
        rule.onNodeWithText("Collect 5 PACE").assertDoesNotExist()
    }
}
