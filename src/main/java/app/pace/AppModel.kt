/*
 * Holds the whole app's UI state in one StateFlow and turns screen actions into coroutines that
 * call PaceApi and StepReader. The answers are folded into that state with copy updates.
 * Construction reads the onboarding flag from preferences and checks step permission. When a
 * stored session exists, it also marks the user signed in and refreshes. Every public action runs
 * through the private launch helper in viewModelScope, so callers get no result back and must
 * watch state instead. The preferences file is the same "pace" file PaceApi keeps its session in,
 * under a different key.
 */
package app.pace

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.pace.data.PaceApi
import app.pace.health.StepReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The app's view model: [state] for the screens, and the calls Root makes. */
class AppModel(app: Application) : AndroidViewModel(app) {
    private val prefs = app.getSharedPreferences("pace", Context.MODE_PRIVATE)
    /**
     * Seeded from preferences so a relaunch skips onboarding once it has been seen; every other
     * field starts at its UiState default.
     */
    internal val _state = MutableStateFlow(UiState(onboardingSeen = prefs.getBoolean("onboardingSeen", false)))
    val state: StateFlow<UiState> = _state
    val api = PaceApi(app)
    val health = StepReader(app)

    init {
        // Permission is checked before the session, so the signed-in screens open with
        // healthGranted already set.
        launch {
            _state.update { it.copy(healthGranted = health.hasPermission()) }
            // A session the client kept opens the app signed in.
            if (api.hasSession) {
                _state.update { it.copy(signedIn = true) }
                refreshPerform()
            }
        }
    }

    /** Fills the state from the server, and today's steps from the device. */
    internal suspend fun refreshAll() {
        // The server calls run one after another. If any of them throws, the method exits before
        // the single update below, so the state keeps its old values rather than a partial mix.
        val config = api.config()
        val balance = api.balance()
        val rewards = api.rewards()
        val badges = api.badges()
        val profile = api.profile()
        val onboarding = api.onboarding()
        val earnings = api.earnings().entries
        val days = api.dailyEarnings().days
        val granted = health.hasPermission()
        val steps = health.todaySteps()
        _state.update {
            it.copy(
                config = config,
                balanceBaseUnits = balance.balanceBaseUnits,
                walletAddress = balance.walletAddress,
                dailyStepGoal = balance.dailyStepGoal ?: it.dailyStepGoal,
                goalSet = balance.goalSet ?: it.goalSet,
                rewards = rewards,
                badges = badges,
                profile = profile,
                onboarding = onboarding,
                earnings = earnings,
                dailyEarnings = days,
                healthGranted = granted,
                todaySteps = steps,
            )
        }
    }

    fun tokensOf(baseUnits: Int): Int = _state.value.tokens(baseUnits)

    /**
     * Launched jobs are cancelled when the view model is cleared. Nothing here catches exceptions,
     * so each body decides how its own errors reach state.
     */
    private fun launch(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    fun signIn(email: String, password: String, isSignUp: Boolean) = launch { performSignIn(isSignUp, email, password) }
    fun signInWithIdToken(provider: String, idToken: String) = launch { performSignInWithIdToken(provider, idToken) }
    fun setGoal(steps: Int) = launch { performSetGoal(steps) }
    fun syncSteps() = launch { syncStepsBody() }
    fun collectDaily() = launch { collectDailyPerform() }
    fun claimOnboardingStep(day: Int) = launch { claimOnboardingStepPerform(day) }
    fun collectBadge(key: String) = launch { collectBadgePerform(key) }
    fun saveProfile(name: String, handle: String, avatar: String) = launch { saveProfilePerform(name, handle, avatar) }
    fun uploadAvatar(uri: Uri) = launch { uploadAvatarBody(uri) }
    fun removeAvatar() = launch { removeAvatarPerform() }
    fun saveWallet(address: String) = launch { performSaveWallet(address) }
    fun deleteAccount() = launch { deleteAccountPerform() }
    fun claim(asset: String) = launch { claimPerform(asset) }

    /**
     * A failure leaves payout as it was and puts the error text, cut to at most 120 characters,
     * into status.
     */
    fun refreshPayoutOptions() = launch {
        runCatching { api.payoutOptions() }
            .onSuccess { p -> _state.update { it.copy(payout = p) } }
            .onFailure { e -> _state.update { it.copy(status = e.message?.take(120)) } }
    }

    fun loadLeaderboard(type: String, period: String) = launch {
        runCatching { api.leaderboard(type, period) }
            .onSuccess { b -> _state.update { it.copy(board = b) } }
            .onFailure { e -> _state.update { it.copy(status = e.message?.take(120)) } }
    }

    fun dismissReward() = _state.update { it.copy(reward = null, rewardSteps = null) }

    /** Back to the sign-in screen; onboardingSeen stays. */
    fun signOut() = launch {
        api.auth.signOut()
        _state.update { UiState(onboardingSeen = it.onboardingSeen) }
    }

    fun setOnboardingSeen(seen: Boolean) {
        // apply writes the flag to disk in the background, so the in-memory state is updated
        // straight after without waiting.
        prefs.edit().putBoolean("onboardingSeen", seen).apply()
        _state.update { it.copy(onboardingSeen = seen) }
    }

    fun onHealthGranted() = launch {
        // Today's steps are read inside the update, so the grant and the count reach the screens
        // together.
        _state.update { it.copy(healthGranted = true, todaySteps = health.todaySteps()) }
    }
}
