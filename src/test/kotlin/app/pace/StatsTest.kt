package app.pace

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import app.pace.data.StepSample
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsTest {
    @get:Rule(order = 0) val pace = PaceRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now()

    /** Ten days of walks sent through the app's client: day d back walked (10 - d) thousand steps. */
    private fun tenDays() {
        rule.signedUp()
        val samples = (0..9).map { back ->
            val start = today.minusDays(back.toLong()).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant()
            StepSample("day-$back", start.toString(), start.plusSeconds(3600).toString(), (10 - back) * 1000, "Health Connect", "com.fit", false)
        }
        runBlocking { rule.model.api.syncSteps(samples) }
        rule.runOnUiThread { rule.model.collectDaily() }
        rule.until { !it.busy && it.earnings.size == 11 }
        rule.tab(2)
    }

    @Test
    fun statsShowTheDayChartWeekAndLedger() {
        tenDays()
        // Today's metric and the chart's readout: 10 tokens of steps and the daily drop of a 3-day streak.
        assertEquals(2, rule.onAllNodesWithText("23 PACE").fetchSemanticsNodes().size)
        // This week's bars are lettered back from today, today's bar last.
        val letter = SemanticsMatcher("a weekday letter") { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() in listOf("M", "T", "W", "F", "S") }
        val letters = rule.onAllNodes(letter).fetchSemanticsNodes().sortedBy { it.boundsInRoot.left }.joinToString("") { it.config[SemanticsProperties.Text].joinToString() }
        assertEquals((6 downTo 0).joinToString("") { back -> "${"MTWTFSS"[(today.dayOfWeek.value - 1 - back).mod(7)]}" }, letters)
        for (range in listOf("1D", "28D", "All", "7D")) rule.onNodeWithText(range).performClick()

        // A long press on the chart's left edge reads out the range's first day.
        rule.onNodeWithText("Open calendar").performScrollTo()
        val readout = rule.onNodeWithText("$today").fetchSemanticsNode().boundsInRoot
        rule.onRoot().performTouchInput {
            val at = Offset(left + 20f, readout.bottom + 80f)
            down(at)
            advanceEventTime(1000)
            moveTo(at + Offset(2f, 0f))
        }
        rule.onNodeWithText("${today.minusDays(6)}").assertExists()
        rule.onRoot().performTouchInput { up() }

        // Eight ledger rows, newest first, then See all opens the whole history over them.
        assertEquals(1, rule.onAllNodesWithText("Daily drop").fetchSemanticsNodes().size)
        assertEquals(7, rule.onAllNodesWithText("Steps").fetchSemanticsNodes().size)
        rule.onNodeWithText("See all").performScrollTo().performClick()
        rule.onNodeWithText("Earnings").assertExists()
        assertEquals(7 + 10, rule.onAllNodesWithText("Steps").fetchSemanticsNodes().size)
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Earnings").assertDoesNotExist()
    }

    @Test
    fun calendarTintsDaysAndStepsMonthsYearsAndAllTime() {
        tenDays()
        rule.onNodeWithText("Open calendar").performScrollTo().performClick()
        // The best day (today: 10 tokens and the daily drop) heads the month.
        rule.onNodeWithText("BEST DAY").assertExists()
        val month = YearMonth.from(today)
        rule.onNodeWithText("${month.month.name.lowercase().replaceFirstChar { it.uppercase() }} ${month.year}").assertExists()
        val yesterday = today.minusDays(1)
        if (YearMonth.from(yesterday) == month) {
            rule.onAllNodesWithText("${yesterday.dayOfMonth}").onLastDay().performClick()
            rule.onNodeWithText("$yesterday").assertExists()
        }
        rule.onNodeWithText("‹").performClick()
        val before = month.minusMonths(1)
        rule.onNodeWithText("${before.month.name.lowercase().replaceFirstChar { it.uppercase() }} ${before.year}").assertExists()
        rule.onNodeWithText("›").performClick()

        rule.onNodeWithText("Year").performClick()
        val thisYear = (0..9).map { today.minusDays(it.toLong()) }.filter { it.year == today.year }.sumOf { 10 - (today.toEpochDay() - it.toEpochDay()).toInt() } + 13
        rule.onNodeWithText("$thisYear PACE this year").assertExists()
        rule.onNodeWithText("All time").performClick()
        rule.onNodeWithText("${today.year}").assertExists()
    }
}

/** A calendar cell, not a figure elsewhere on the sheet with the same digits: the last match. */
private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onLastDay() = this[fetchSemanticsNodes().size - 1]
