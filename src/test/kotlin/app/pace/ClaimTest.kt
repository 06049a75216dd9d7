/*
 * Drives the claim flow through the real activity against the backend started by PaceRule. It
 * covers saving a wallet address, claiming the whole balance, the slide-to-confirm control, and
 * the note shown while payouts are off. PaceRule is ordered before the compose rule, so the
 * backend and step store are reset before the activity starts. Tests act through the UI or
 * directly on the view model, then wait on UiState with until before checking what is on screen.
 */
package app.pace

import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import app.pace.stubs.PaceBackend
import app.pace.ui.components.SlideToConfirm
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClaimTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val address = "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v"

    /**
     * A fresh account collects the daily reward, which the test expects to be 10 tokens, giving it
     * something to claim.
     */
    private fun withBalance() {
        rule.signedUp()
        rule.runOnUiThread { rule.model.collectDaily() }
        rule.until { !it.busy && it.balanceTokens == 10 }
    }

    /** Drags from the thumb at the track's start to the far edge and lets go. */
    private fun slideAcross(title: String) {
        // The drag runs along the vertical centre of the node showing the title, starting at x 30,
        // where the thumb sits.
        val y = rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.center.y
        rule.onRoot().performTouchInput {
            down(Offset(30f, y))
            // Moves in 10-pixel steps up to 10 pixels short of the root's width, so the thumb is
            // dragged through intermediate points rather than jumping.
            for (x in 40..(width - 10) step 10) moveTo(Offset(x.toFloat(), y))
            up()
        }
    }

    @Test
    fun walletTakesASolanaAddressAndRefusesOthers() {
        rule.signedUp()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Not set").performClick()
        val field = rule.onAllNodes(hasSetTextAction())[0]
        // Both inputs must show the error and leave Save with no click action; the second differs
        // from the valid address only in its last character.
        for (wrong in listOf("0x52908400098527886E0F7030069857D2E4169EE7", address.dropLast(1) + "0")) {
            field.performTextClearance()
            field.performTextInput(wrong)
            rule.onNodeWithText("That is not a valid address.").assertExists()
            rule.onNodeWithText("Save").assertHasNoClickAction()
        }
        field.performTextClearance()
        field.performTextInput(address)
        rule.onNodeWithText("That is not a valid address.").assertDoesNotExist()
        rule.onNodeWithText("Save").assertHasClickAction().performClick()
        rule.until { !it.busy && it.walletAddress == address }
        // The saved address is shown shortened to its first six and last four characters.
        rule.onNodeWithText("EPjFWd…Dt1v").performClick()
        rule.onNodeWithText("CURRENTLY PAYING TO").assertExists()
        assertEquals(address, PaceBackend.user("ann@pace.app").wallet)
    }

    @Test
    fun claimSendsTheBalanceToTheWalletAndShowsTheReward() {
        withBalance()
        // The wallet is set through the view model, skipping the settings screens the previous
        // test covers.
        rule.runOnUiThread { rule.model.saveWallet(address) }
        rule.until { !it.busy && it.walletAddress != null }
        rule.onNodeWithText("Claim 10 PACE").performScrollTo().performClick()
        rule.until { it.payout != null }
        rule.onNodeWithText("Worth about $0.50 either way").assertExists()
        rule.onNodeWithText("Stocks").performClick()
        rule.onNodeWithText("AAPL").assertExists()
        rule.onNodeWithText("EPjFWd…Dt1v").assertExists()
        rule.onNodeWithText("devnet").assertExists()

        slideAcross("Slide for stocks")
        rule.until { !it.busy && it.reward != null }
        rule.onNodeWithText("You received").assertExists()
        rule.onNodeWithText("10 PACE").assertExists()
        rule.onNodeWithText("Converted from 10000 steps").assertExists()
        rule.onNodeWithText("to EPjFWd…Dt1v").assertExists()
        rule.onNodeWithText("Close").performClick()
        // After the claim the balance is zero and the newest earnings entry is the withdrawal.
        assertEquals(0, rule.model.state.value.balanceBaseUnits)
        assertEquals("withdrawal", rule.model.state.value.earnings.first().kind)
    }

    @Test
    fun slideConfirmsOnceAndTheThumbStaysAtTheEnd() {
        var confirmed = 0
        rule.runOnUiThread { rule.activity.setContent { SlideToConfirm("Slide") { confirmed++ } } }
        // The second drag starts where the first left the thumb, and it must not confirm again.
        repeat(2) { slideAcross("Slide") }
        assertEquals(1, confirmed)
    }

    @Test
    fun beforePayoutsAreLiveClaimShowsTheNotLaunchedNote() {
        // Set before sign-up, so the server already reports payouts off when Claim is tapped.
        PaceBackend.payoutsLive = false
        withBalance()
        rule.onNodeWithText("Claim").performScrollTo().performClick()
        rule.onNodeWithText("PACE hasn't launched yet. Keep walking — everything you earn is banked and yours to cash out the day it does.").assertExists()
        rule.onNodeWithText("Got it").performClick()
        // Dismissing the note leaves the payout options unloaded.
        assertEquals(null, rule.model.state.value.payout)
    }
}
