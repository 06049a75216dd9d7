/*
 * Hosts the app's single Compose screen tree: the activity publishes itself in a static slot,
 * turns on edge-to-edge drawing and renders Root inside the theme. Root collects AppModel's state
 * and passes through three gates in order (onboarding, sign-in, daily goal), each returning early,
 * before the tabbed scaffold. Which tab, overlay and popups are showing is local remembered UI
 * state, while all data and actions go through AppModel. Layers are composed in order (scaffold,
 * then the chosen overlay, then the reward drop, then note popups), so later ones draw on top.
 */
package app.pace

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.pace.data.Badge
import app.pace.ui.components.NotePopup
import app.pace.ui.screens.BadgeDetail
import app.pace.ui.screens.BadgesSheet
import app.pace.ui.screens.CalendarScreen
import app.pace.ui.screens.DialMarkIcon
import app.pace.ui.screens.ClaimSheet
import app.pace.ui.screens.GoalSheet
import app.pace.ui.screens.HistoryScreen
import app.pace.ui.screens.HomeScreen
import app.pace.ui.screens.LeaderboardScreen
import app.pace.ui.screens.OnboardingFlow
import app.pace.ui.screens.ProfileScreen
import app.pace.ui.screens.RewardDropScreen
import app.pace.ui.screens.RewardsScreen
import app.pace.ui.screens.SettingsScreen
import app.pace.ui.screens.SignInScreen
import app.pace.ui.screens.StatsScreen
import app.pace.ui.screens.WalletScreen
import app.pace.ui.theme.Palette
import app.pace.ui.theme.PaceTheme

/** Entry point + the top-level container that swaps between "not signed in" and the main tabs. */
class MainActivity : ComponentActivity() {

    /**
     * Holds the live activity for code that needs one outside the UI tree; it is set in onCreate
     * and cleared in onDestroy.
     */
    companion object {
        /** The currently-alive activity. */
        var current: MainActivity? = null
            /**
             * Only MainActivity itself can assign it.
             */
            private set
    }

    /**
     * The viewModels delegate gives the same AppModel across configuration changes, and this
     * instance is passed to Root explicitly.
     */
    private val model: AppModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before setContent, so anything reading current while the first composition runs
        // already sees this instance.
        current = this
        // Render edge-to-edge.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent { PaceTheme { Root(model) } }
    }

    override fun onDestroy() {
        // The identity check keeps an older instance being destroyed from clearing a newer one
        // that has already replaced it.
        if (current === this) current = null
        super.onDestroy()
    }
}

/**
 * Composes the whole UI from model state; every branch reads the same state snapshot collected
 * while the lifecycle is at least started.
 */
@Composable
private fun Root(model: AppModel = viewModel()) {
    val state by model.state.collectAsStateWithLifecycle()
    // These use remember, not rememberSaveable, so tab, overlay and both popups reset to their
    // defaults when the activity is recreated.
    var tab by remember { mutableStateOf(Tab.Home) }
    var overlay by remember { mutableStateOf<Overlay?>(null) }
    var welcome by remember { mutableStateOf(false) }
    var notLaunched by remember { mutableStateOf(false) }

    // Tap Allow activity access → the system Health Connect sheet appears.
    val healthLauncher = rememberLauncherForActivityResult(
        PermissionController.createRequestPermissionResultContract()
    ) { granted -> if (granted.isNotEmpty()) model.onHealthGranted() }

    // Each gate returns early, so nothing further down composes. For example, welcome set by
    // onFinish only shows its popup once the user is signed in and has a goal, because the sign-in
    // and goal gates also return first.
    if (!state.onboardingSeen) {
        OnboardingFlow(
            state,
            onConnectHealth = { healthLauncher.launch(model.health.permissions) },
            onFinish = {
                model.setOnboardingSeen(true)
                welcome = true
            },
        )
        // If access is granted, move on too.
        LaunchedEffect(state.healthGranted) {
            // The effect reruns whenever healthGranted changes, so a grant from the launcher
            // callback finishes onboarding the same way onFinish does. Any non-empty grant set
            // counts here, even a partial one.
            if (state.healthGranted) { model.setOnboardingSeen(true); welcome = true }
        }
        return
    }

    if (!state.signedIn) {
        // The screen reports whether it is a sign-up, and the model decides which call to make.
        SignInScreen(state) { email, password, isSignUp -> model.signIn(email, password, isSignUp) }
        return
    }

    if (state.signedIn && !state.goalSet) {
        // No close handler is passed, so this first-run sheet can only be left by saving a goal.
        GoalSheet(initial = state.dailyStepGoal, onSave = model::setGoal, onClose = null)
        return
    }

    Scaffold(
        containerColor = Palette.canvas,
        bottomBar = {
            NavigationBar(containerColor = Palette.surface) {
                // Tab.entries order fixes the order of the dock items.
                Tab.entries.forEach { t ->
                    NavigationBarItem(
                        selected = tab == t,
                        onClick = { tab = t },
                        // Icon-only dock.
                        icon = {
                            when (t) {
                                // Icons are drawn at 26 dp with no label, so contentDescription is
                                // the only text for accessibility.
                                Tab.Home -> Icon(Icons.Filled.Home, contentDescription = t.title, modifier = Modifier.size(26.dp))
                                Tab.Rewards -> Icon(Icons.Filled.EmojiEvents, contentDescription = t.title, modifier = Modifier.size(26.dp))
                                // Stats uses the dial mark; its trace turns white when active.
                                Tab.Stats -> DialMarkIcon(size = 26.dp, trace = if (tab == Tab.Stats) Color.White else Palette.textSecondary)
                                Tab.Board -> Icon(Icons.Filled.EmojiEvents, contentDescription = t.title, modifier = Modifier.size(26.dp))
                            }
                        },
                        label = null,
                        alwaysShowLabel = false,
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            indicatorColor = Palette.brand,
                            unselectedIconColor = Palette.textSecondary,
                        ),
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Only the selected tab's screen is in composition, so switching tabs drops the
            // previous screen's local state.
            when (tab) {
                // For a claim, payout options are requested before the sheet opens, so the sheet
                // may first show older options until the refresh updates state.
                Tab.Home -> HomeScreen(
                    state = state,
                    // Tapping this opens the Health Connect sheet to grant access.
                    onConnectHealth = { healthLauncher.launch(model.health.permissions) },
                    onSync = { model.syncSteps() },
                    onClaim = {
                        model.refreshPayoutOptions()    // fetch current payout options when the sheet opens…
                        overlay = Overlay.Claim
                    },
                    onNotLaunched = { notLaunched = true },
                    onSettings = { overlay = Overlay.Settings },
                )
                Tab.Rewards -> RewardsScreen(
                    state,
                    onCollectDaily = model::collectDaily,
                    onClaimStep = model::claimOnboardingStep,
                    onOpenBadges = { overlay = Overlay.Badges },
                    onBadgeTap = { overlay = Overlay.BadgeDetailOverlay(it) },
                )
                Tab.Stats -> StatsScreen(
                    state,
                    onOpenHistory = { overlay = Overlay.History },
                    onOpenCalendar = { overlay = Overlay.Calendar },
                )
                // The leaderboard gets the model itself and a loader callback keyed by type and
                // period.
                Tab.Board -> LeaderboardScreen(state, model) { type, period ->
                    model.loadLeaderboard(type, period)
                }
            }
        }
    }

    // Overlays.
    when (val o = overlay) {
        // A single overlay value means at most one overlay shows. Screens opened from Settings
        // (profile, goal, wallet) go back to Settings on save or close, while the others set it to
        // null.
        Overlay.Settings -> SettingsScreen(
            state,
            onClose = { overlay = null },
            onProfile = { overlay = Overlay.Profile },
            onGoal = { overlay = Overlay.Goal },
            onWallet = { overlay = Overlay.Wallet },
            onResetOnboarding = { overlay = null; model.setOnboardingSeen(false) },
            onSignOut = { overlay = null; model.signOut() },
            onDelete = { overlay = null; model.deleteAccount() },
        )
        // Upload and photo removal keep the profile screen open. Only save or close returns to
        // Settings.
        Overlay.Profile -> ProfileScreen(
            state,
            onSave = { name, handle, avatar -> model.saveProfile(name, handle, avatar); overlay = Overlay.Settings },
            onUpload = { model.uploadAvatar(it) },
            onRemovePhoto = { model.removeAvatar() },
            onClose = { overlay = Overlay.Settings },
        )
        Overlay.Goal -> GoalSheet(
            initial = state.dailyStepGoal,
            onSave = { model.setGoal(it); overlay = Overlay.Settings },
            onClose = { overlay = Overlay.Settings },
        )
        Overlay.Badges -> BadgesSheet(
            state, onClose = { overlay = null }, onBadge = { overlay = Overlay.BadgeDetailOverlay(it) }
        )
        Overlay.Wallet -> WalletScreen(
            state,
            onSave = { model.saveWallet(it); overlay = Overlay.Settings },
            onClose = { overlay = Overlay.Settings },
        )
        Overlay.Calendar -> CalendarScreen(state, onClose = { overlay = null })
        Overlay.History -> HistoryScreen(state, onClose = { overlay = null })
        // Confirming starts the claim and closes the sheet at once without waiting for the result.
        Overlay.Claim -> ClaimSheet(
            state,
            onConfirm = { asset -> model.claim(asset); overlay = null },
            onCancel = { overlay = null },
        )
        is Overlay.BadgeDetailOverlay -> BadgeDetail(
            o.badge, state.symbol,
            onCollect = { model.collectBadge(o.badge.key); overlay = null },
            onClose = { overlay = null },
        )
        // No overlay, so only the scaffold and any popups are composed.
        null -> Unit
    }

    // Reward overlay (Home ring tap).
    state.reward?.let { (tokens, mystery) ->
        RewardDropScreen(
            amount = tokens,
            pending = mystery,
            symbol = state.symbol,
            steps = state.rewardSteps,
            address = if (!mystery) state.walletAddress else null,
            onClose = { model.dismissReward() },
        )
    }

    // The symbol is taken from state, so the message names whatever asset the model reports.
    if (notLaunched) NotePopup(
        "${state.symbol} hasn't launched yet. Keep walking — everything you earn is banked and yours to cash out the day it does.",
        onDismiss = { notLaunched = false },
    )
    // Shown after onboarding completes, once the later gates let composition reach this point.
    if (welcome) NotePopup(
        "Welcome to Pace.",
        actionTitle = "Let's go",
        onDismiss = { welcome = false },
    )
}
