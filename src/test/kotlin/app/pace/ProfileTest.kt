/*
 * Tests the profile editor under Robolectric. Each test signs up, opens Settings then Profile and
 * drives the Compose UI. It waits on the view model's state, then checks both the screen and the
 * user record the stub backend keeps. One test saves a name, handle and preset; the other fakes a
 * photo pick, checks what was stored and removes it.
 */
package app.pace

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.pace.stubs.PaceBackend
import java.awt.image.BufferedImage
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics makes Robolectric run Android's real graphics code, so the picked image is
 * actually decoded and re-encoded.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
    /**
     * Order 0 makes PaceRule the outer rule, so its setup runs before the compose rule launches
     * MainActivity.
     */
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun openProfile() {
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Profile").performClick()
    }

    @Test
    fun saveSendsNameHandleAndPresetAndShowsThemBack() {
        rule.signedUp()
        openProfile()
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextClearance()
        fields[0].performTextInput("Ann Walker")
        fields[1].performTextClearance()
        // The stub stores the handle as sent, so the "ann_w" expected below shows the app
        // lowercases "Ann_W" before sending it.
        fields[1].performTextInput("Ann_W")
        rule.onAllNodesWithContentDescription("ocean").onLast().performClick()
        rule.onNodeWithText("Save").performScrollTo().performClick()
        // Saving is asynchronous; waiting for the new avatar with busy cleared keeps the checks
        // from racing the request.
        rule.until { !it.busy && it.profile?.avatar == "ocean" }
        rule.onNodeWithText("Ann Walker").assertExists()
        val user = PaceBackend.user("ann@pace.app")
        assertEquals(listOf("Ann Walker", "ann_w", "ocean"), listOf(user.name, user.handle, user.avatar))
        // Save returns to Settings, whose row opens the profile again.
        rule.onNodeWithText("Profile").performClick()
        rule.onNodeWithText("@").assertExists()
        rule.onNodeWithText("ann_w").assertExists()
    }

    @Test
    fun uploadStoresA256SquareJpegAndRemoveGoesBackToThePreset() {
        rule.signedUp()
        openProfile()
        val picked = File.createTempFile("picked", ".png")
        // The picture is 400 by 300, so a 256 by 256 result shows the app made it square.
        ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked)
        rule.onNodeWithText("Upload photo").performClick()
        // The system photo picker answers with the chosen image.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        // Robolectric records the picker request instead of launching it; receiving a result with
        // the file's URI plays the picker's answer on the UI thread.
        rule.runOnUiThread {
            shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        }
        rule.until { !it.busy && it.profile?.avatarImage != null }
        val stored = Base64.getDecoder().decode(PaceBackend.user("ann@pace.app").photo)
        val image = ImageIO.read(stored.inputStream())
        assertEquals(listOf(256, 256), listOf(image.width, image.height))
        // JPEG data starts with the bytes FF D8; masking with 0xFF turns Kotlin's signed bytes
        // into 0 to 255.
        assertEquals(listOf(0xFF, 0xD8), stored.take(2).map { it.toInt() and 0xFF })
        rule.onNodeWithText("Remove").performClick()
        rule.until { !it.busy && it.profile?.avatarImage == null }
        rule.onNodeWithText("Remove").assertDoesNotExist()
        assertNull(PaceBackend.user("ann@pace.app").photo)
    }
}
