/*
 * Checks the leaderboard tab with three accounts: two others created through the app's own client,
 * plus the signed-up user. It asserts the order of rows on screen and the repeated own row. It
 * also checks that exactly one uploaded photo is drawn, and that choosing a metric or period
 * reloads the board with that choice.
 */
package app.pace

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.pace.data.StepSample
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.Base64
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Sends one 600-second sample starting 30 minutes ago, with the step count doubling as its
     * uuid.
     */
    private fun walked(steps: Int) = runBlocking {
        val start = Instant.now().minusSeconds(1800)
        rule.model.api.syncSteps(listOf(StepSample("$steps", "$start", "${start.plusSeconds(600)}", steps, "Health Connect", "com.fit", false)))
    }

    /** Another user, through the app's own client. */
    private fun other(email: String, steps: Int, photo: String? = null) = runBlocking {
        // The sign-out at the end clears the client's session, so the next account starts without
        // the previous one's token.
        rule.model.api.auth.signUp(email, "secret1")
        walked(steps)
        photo?.let { rule.model.api.uploadAvatar(it) }
        rule.model.api.auth.signOut()
    }

    private fun y(name: String) = rule.onAllNodesWithText(name)[0].fetchSemanticsNode().boundsInRoot.top

    @Test
    fun boardRanksEveryoneReloadsOnEachChoiceAndShowsPhotos() {
        // A blank 64×64 PNG, base64-encoded so the app's decoder receives the same text format it
        // reads from the server.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it) }
        other("bo@pace.app", 9000, Base64.getEncoder().encodeToString(png.toByteArray()))
        other("cy@pace.app", 5000)
        rule.signedUp()
        walked(3000)
        rule.tab(3)
        rule.until { it.board?.entries?.size == 3 }
        // Compares the top edge of each name's first node: 9000, 5000, then 3000 steps from top to
        // bottom.
        assert(y("bo") < y("cy") && y("cy") < y("ann"))
        rule.onNodeWithText("9000 steps").assertExists()
        rule.onNodeWithText("@bo").assertExists()
        // My own row repeats my rank and value below the board.
        assertEquals(2, rule.onAllNodesWithText("3000 steps").fetchSemanticsNodes().size)
        // Rank 3 appears once in the board and once in the own row.
        assertEquals(2, rule.onAllNodesWithText("3").fetchSemanticsNodes().size)
        // Only bo uploaded a photo.
        val photo = hasContentDescription("slate") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)
        // Photos arrive asynchronously, so this polls with its own longer timeout.
        rule.waitUntil(10_000) { rule.onAllNodes(photo).fetchSemanticsNodes().size == 1 }

        rule.onNodeWithText("PACE").performClick()
        rule.until { it.board?.metric == "tokens" }
        // Under the token metric, 9000 steps show as 9 tokens.
        rule.onNodeWithText("9 PACE").assertExists()
        rule.onNodeWithText("Day").performClick()
        rule.until { it.board?.period == "day" }
        assertEquals(listOf("bo", "cy", "ann"), rule.model.state.value.board!!.entries.map { it.displayName })
    }
}
