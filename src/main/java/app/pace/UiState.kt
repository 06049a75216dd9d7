package app.pace

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.pace.data.BadgeState
import app.pace.data.DailyEarning
import app.pace.data.EarningEntry
import app.pace.data.LeaderboardResponse
import app.pace.data.OnboardingState
import app.pace.data.PayoutOptions
import app.pace.data.Profile
import app.pace.data.RemoteConfig
import app.pace.data.RewardsState
import java.time.LocalDate
import kotlin.math.pow

/** Everything the UI needs to render a full screen, from one place. */
data class UiState(
    val signedIn: Boolean = false,
    val busy: Boolean = false,
    val status: String? = null,
    val config: RemoteConfig? = null,
    val balanceBaseUnits: Int = 0,
    val todaySteps: Int = 0,
    val rewards: RewardsState? = null,
    val badges: BadgeState? = null,
    val profile: Profile? = null,
    val onboarding: OnboardingState? = null,
    val board: LeaderboardResponse? = null,
    val earnings: List<EarningEntry> = emptyList(),
    /** Per-day totals kept with their date, for "today" and a 7-day trend. */
    val dailyEarnings: List<DailyEarning> = emptyList(),
    val healthGranted: Boolean = false,
    val goalSet: Boolean = true,
    /** Set once the intro screens are dismissed. */
    val onboardingSeen: Boolean = false,
    /** Celebration moment after a reward lands: (tokens, whether a mystery box opens first). */
    val reward: Pair<Int, Boolean>? = null,
    val payout: PayoutOptions? = null,
    val dailyStepGoal: Int = 10_000,
    val walletAddress: String? = null,
    /** Step count from the most recent reward claim, if any. */
    val rewardSteps: Int? = null,
) {
    /** The decoded avatar photo — null when there is none or it can't be
     *  decoded. */
    val avatarBitmap: ImageBitmap? get() = profile?.avatarImage?.let {
        // runCatching turns a Base64 decode error into null instead of a crash.
        runCatching {
            val bytes = Base64.decode(it, Base64.DEFAULT)
            // decodeByteArray returns null for bytes it can't read as an image.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }.getOrNull()
    }

    val symbol: String get() = config?.tokenSymbol ?: "PACE"
    val payoutsLive: Boolean get() = config?.payoutsLive == true
    val stepsPerToken: Int get() = config?.stepsPerToken ?: 1000
    private val decimals: Int get() = config?.tokenDecimals ?: 6
    /**
     * With the default 6 decimals this is 1_000_000; 0 decimals gives 1.
     */
    private val perToken: Int get() = 10.0.pow(decimals).toInt()
    /**
     * Integer division rounds down, e.g. 2_500_000 base units at 6 decimals gives 2 tokens.
     */
    fun tokens(baseUnits: Int): Int = baseUnits / perToken

    /** Balance in tokens, rounded down. */
    val balanceTokens: Int get() = tokens(balanceBaseUnits)

    /** Steps still needed to earn the next token — never negative. */
    val stepsToNextToken: Int
        get() = (stepsPerToken - (todaySteps % stepsPerToken)).coerceAtLeast(0)

    /** Whole tokens earned today, from the daily earnings list. */
    val todayTokens: Int
        get() = tokens(dailyEarnings.firstOrNull { it.day == LocalDate.now().toString() }?.baseUnits ?: 0)

    /** Daily tokens for the past 7 days, oldest first (today last), with
     *  zeros for days that have no entry. */
    val weekTokens: List<Int>
        get() {
            // If two entries share a day, associate keeps the later one, so duplicates are not
            // summed.
            val byDay = dailyEarnings.associate { it.day to tokens(it.baseUnits) }
            // Read once so all seven keys come from the same date, even if midnight passes
            // mid-loop.
            val today = LocalDate.now()
            // Keys are LocalDate.toString() (ISO yyyy-MM-dd), so DailyEarning.day must use that
            // exact format to match; back = 6 comes first, giving oldest first.
            return (6 downTo 0).map { back -> byDay[today.minusDays(back.toLong()).toString()] ?: 0 }
        }
}
