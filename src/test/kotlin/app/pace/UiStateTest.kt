/*
 * Checks UiState's derived figures on a fixed state, with no Robolectric or backend.
 */
package app.pace

import app.pace.data.DailyEarning
import app.pace.data.RemoteConfig
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the screens' figures rest on. */
class UiStateTest {
    private val today = LocalDate.now()
    private val state = UiState(
        todaySteps = 2350,
        dailyEarnings = listOf(
            DailyEarning("$today", 2_500_000),
            DailyEarning("${today.minusDays(2)}", 7_000_000),
            DailyEarning("${today.minusDays(9)}", 9_000_000),
        ),
    )

    @Test
    fun tokensRoundDownByTheConfigsDecimals() {
        assertEquals(2, state.tokens(2_999_999))
        // At 1,000 steps per token, 2,350 steps leave 1,000 − 350 = 650 to the next; at 500 per
        // token, 500 − 350 = 150.
        assertEquals(650, state.stepsToNextToken)
        assertEquals(2, state.todayTokens)
        val whole = state.copy(config = RemoteConfig("PACE", 500, 0, 30_000, 1, "devnet"))
        assertEquals(7, whole.tokens(7))
        assertEquals(150, whole.stepsToNextToken)
    }

    @Test
    fun weekRunsOldestFirstWithZerosForDaysWithoutEarnings() {
        // Today's 2,500,000 base units round down to 2, shown last. Two days back gives 7 third
        // from last, and nine days back falls outside the week.
        assertEquals(listOf(0, 0, 0, 0, 7, 0, 2), state.weekTokens)
    }
}
