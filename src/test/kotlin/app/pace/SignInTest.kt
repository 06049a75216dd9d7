/*
 * Tests getting in. It covers creating an account through the compulsory goal sheet and the form's
 * checks on email and password. It also covers server errors shown as sent, sign-up that needs
 * confirmation, the custom goal's lower bound and sign-in by a provider's ID token. Most tests
 * first mark onboarding seen so the sign-in form shows first.
 */
package app.pace

import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.pace.stubs.PaceBackend
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The email field is the first editable node, the password the second.
     */
    private fun type(email: String, password: String) {
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(email)
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(password)
    }

    private fun skipOnboarding() {
        // The flag is set on the UI thread, and waitForIdle lets Compose recompose before the test
        // looks for the form.
        rule.runOnUiThread { rule.model.setOnboardingSeen(true) }
        rule.waitForIdle()
    }

    @Test
    fun newAccountPassesTheGoalGateIntoFilledTabs() {
        skipOnboarding()
        rule.onNodeWithText("New here? Create an account").performClick()
        type("ann@pace.app", "secret1")
        rule.onNodeWithText("Create account").performClick()
        rule.until { it.signedIn && !it.busy && it.config != null }

        // The goal sheet is the only way on.
        rule.onNodeWithText("DAILY GOAL").assertExists()
        // With no Close button, a new account cannot leave the goal sheet without setting a goal.
        rule.onNodeWithText("Close").assertDoesNotExist()
        rule.onNodeWithText("6000").performClick()
        rule.onNodeWithText("Set goal").performScrollTo().performClick()
        rule.until { it.goalSet && !it.busy }
        rule.onNodeWithText("goal 6000").assertExists()
        rule.onNodeWithText("Daily drop ready").assertExists()
        // The stub accepts any goal of at least 1,000, so it stored the chosen preset.
        assertEquals(6000, PaceBackend.user("ann@pace.app").goal)
    }

    @Test
    fun theFormWantsAnEmailAndSixCharacters() {
        skipOnboarding()
        // "annpace.app" has no '@' and "12345" is one character short. The extra "6" fixes only
        // the password, so the button stays inactive until the email is fixed too.
        type("annpace.app", "12345")
        rule.onNodeWithText("Sign in").assertHasNoClickAction()
        rule.onNodeWithText("Passwords need at least 6 characters.").assertExists()
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("6")
        rule.onNodeWithText("Sign in").assertHasNoClickAction()
        rule.onAllNodes(hasSetTextAction())[0].performTextClearance()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("ann@pace.app")
        rule.onNodeWithText("Sign in").assertHasClickAction()
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        rule.signedUp()
        rule.runOnUiThread { rule.model.signOut() }
        rule.until { !it.signedIn }
        type("ann@pace.app", "wrong12")
        rule.onNodeWithText("Sign in").performClick()
        rule.until { !it.busy && it.status != null }
        rule.onNodeWithText("HTTP 400: Invalid email or password").assertExists()
        rule.onNodeWithText("Sign in").assertHasClickAction()
    }

    @Test
    fun signUpThatMustBeConfirmedSaysSo() {
        // The stub then creates the user unconfirmed and answers sign-up with an empty object and
        // no session, which the app reports below.
        PaceBackend.requireConfirmation = true
        skipOnboarding()
        rule.onNodeWithText("New here? Create an account").performClick()
        type("ann@pace.app", "secret1")
        rule.onNodeWithText("Create account").performClick()
        rule.until { !it.busy && it.status != null }
        rule.onNodeWithText("Check your email to confirm, then sign in.").assertExists()
    }

    @Test
    fun customGoalNeedsAtLeast4000() {
        skipOnboarding()
        rule.runOnUiThread { rule.model.signIn("ann@pace.app", "secret1", true) }
        rule.until { it.signedIn && !it.busy && !it.goalSet }
        rule.onNodeWithText("Custom").performScrollTo().performClick()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("3500")
        rule.onNodeWithText("Set goal").assertHasNoClickAction()
        // Appending "0" makes 35000, at least 4,000, so Set goal turns active. The 4,000 floor is
        // the app's, since the stub accepts 1,000.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("0")
        rule.onNodeWithText("Set goal").assertHasClickAction()
    }

    @Test
    fun idTokenSignsInThroughTheProvider() {
        skipOnboarding()
        // The stub reads only the second dot-separated part as JSON claims. The provider and sub
        // form the account id, and email gives its name.
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"g-42","email":"bo@pace.app"}""".toByteArray())
        rule.runOnUiThread { rule.model.signInWithIdToken("google", "e30.$payload.sig") }
        rule.until { it.signedIn && !it.busy && it.profile != null }
        // The stub names the account after the email's part before '@'.
        assertEquals("bo", rule.model.state.value.profile?.displayName)
        // A new provider account has no goal yet, so the goal sheet appears.
        assertTrue(rule.onAllNodesWithText("DAILY GOAL").fetchSemanticsNodes().isNotEmpty())
    }
}
