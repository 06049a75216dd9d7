/*
 * Runs the first-run flow as five full-screen pages picked by an integer step, with an optional
 * how-it-works overlay drawn on top. OnboardingFlow holds the step, a sheet flag and one
 * TypewriterControl that pages 1 and 2 share. Pages 0 to 3 send their taps back to advance, which
 * either passes the tap to the control or moves to the next page. Page 4 never calls advance; its
 * two actions go straight out through onConnectHealth and onFinish. UiState only feeds text: the
 * earning rate, the token symbol and an optional status line.
 */
package app.pace.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.pace.R
import app.pace.UiState
import app.pace.ui.components.BracketButton
import app.pace.ui.components.CoinMark
import app.pace.ui.components.SectionLabel
import app.pace.ui.components.TypewriterControl
import app.pace.ui.components.TypewriterText
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

/**
 * First run. A sequence of pages advanced by tapping; on the typed pages the
 * first tap finishes the typing before moving on.
 */
@Composable
fun OnboardingFlow(
    state: UiState,
    onConnectHealth: () -> Unit,
    onFinish: () -> Unit,
) {
    // The page index is kept with remember, so it lasts only while OnboardingFlow stays in
    // composition. Values 0 to 3 pick a page, and anything higher falls to HealthPage in the when
    // below.
    var step by remember { mutableIntStateOf(0) }
    // When true, HowItWorksSheet is drawn over the current page. Changing it never changes step.
    var showSheet by remember { mutableStateOf(false) }
    // Pages 1 and 2 share this single control, which is why advance resets it each time the step
    // changes.
    val control = remember { TypewriterControl() }

    // On step 1 or 2, a tap while the control reports not finished goes to skip() and returns
    // without changing step. For example, on step 1 with typing still running, the first tap calls
    // skip() and the page stays at 1. The next tap, once finished is true, resets the control and
    // moves to step 2. On steps 0 and 3 the control is ignored, so a single tap always moves on.
    fun advance() {
        if (!control.finished && step in 1..2) { control.skip(); return }
        // The reset runs before the increment so the next typed page starts from the control's
        // reset state rather than whatever state the previous page left.
        control.reset()
        step += 1
    }

    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only pages 1 and 2 receive the control, which matches the 1..2 range that advance
        // checks.
        when (step) {
            0 -> HeyPage(onTap = { advance() })
            1 -> PromisePage(control, onTap = { advance() })
            // The info button only raises the sheet flag. Continue goes through advance, so it is
            // also subject to the typing check.
            2 -> EarningPage(state, control, onInfo = { showSheet = true }, onContinue = { advance() })
            3 -> SignInPage(state, onGetStarted = { advance() })
            else -> HealthPage(onConnectHealth = onConnectHealth, onFinish = onFinish)
        }

        // The sheet comes after the page in the same Box, so it is drawn above it. Its onClose
        // clears the flag, and the page underneath keeps its step.
        if (showSheet) {
            HowItWorksSheet(state, onClose = { showSheet = false })
        }
    }
}

// ── tap-to-continue hint ──

@Composable
private fun TapToContinue(color: Color, onClick: () -> Unit) {
    // The clickable Box fills the whole page, so a tap anywhere on the page advances. The text and
    // arrow are only a hint placed at the bottom end.
    Box(
        Modifier
            .fillMaxSize()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.BottomEnd,
    ) {
        Row(
            Modifier.padding(horizontal = Metrics.gutter, vertical = 34.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("tap to continue", style = TypeScale.body, color = color)
            Spacer(Modifier.width(8.dp))
            Icon(
                Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                tint = color,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}

// ── page 0 · HEY ──

@Composable
private fun HeyPage(onTap: () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        // full-bleed artwork with the greeting centred on top; tap to advance
        Image(
            painter = painterResource(R.drawable.onboarding_hey),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        Text(
            "hey",
            style = TypeScale.mega,
            color = Color.White,
            modifier = Modifier.align(Alignment.Center),
        )
        // This comes last in the Box, so the full-page tap layer sits above both the image and the
        // greeting.
        TapToContinue(color = Color.White, onClick = onTap)
    }
}

// ── page 1 · the promise ──

@Composable
private fun PromisePage(control: TypewriterControl, onTap: () -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.White),
    ) {
        // tap anywhere to advance (first tap fast-forwards typing)
        Column(
            Modifier.padding(horizontal = Metrics.gutter).padding(top = 140.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TypewriterText("Ever felt like walking gives you no reward?", TypeScale.display, Color.Black, control = control)
            Spacer(Modifier.height(14.dp))
            // The second line is drawn in the brand colour and, like the first, is driven by the
            // shared control that advance checks.
            TypewriterText("That ends today.", TypeScale.display, Palette.brand, 1, control)
        }
        // Same tap target as page 0's, now behind the typed text that `advance` fast-forwards
        // first.
        TapToContinue(color = Color.Black.copy(alpha = 0.45f), onClick = onTap)
    }
}

// ── page 2 · earning ──

@Composable
private fun EarningPage(
    state: UiState,
    control: TypewriterControl,
    onInfo: () -> Unit,
    onContinue: () -> Unit,
) {
    Box(Modifier.fillMaxSize().background(Color.White)) {
        // tap anywhere advances
        Column(
            Modifier.padding(horizontal = Metrics.gutter).padding(top = 140.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TypewriterText("Earn crypto while walking", TypeScale.display, Color.Black, control = control)
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                CoinMark(size = 30.dp)
                Spacer(Modifier.width(10.dp))
                // The rate and symbol come straight from UiState. For example, a stepsPerToken of
                // 1000 with symbol X reads "Every 1000 steps earns you one X".
                Text(
                    "Every ${state.stepsPerToken} steps earns you one ${state.symbol}",
                    style = TypeScale.displaySmall,
                    color = Color.Black.copy(alpha = 0.55f),
                )
            }
        }
        // This tap layer is declared before the "?" circle, so the circle sits above it. A tap
        // inside that 36 dp circle hits the circle's own clickable and opens the sheet instead of
        // advancing.
        TapToContinue(color = Color.Black.copy(alpha = 0.45f), onClick = onContinue)
        // ? → how-it-works sheet (overlays the tap target via its own clickable)
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(Metrics.gutter)
                .padding(top = 12.dp)
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.06f))
                .clickable { onInfo() },
            contentAlignment = Alignment.Center,
        ) {
            Text("?", style = TypeScale.bodyStrong, color = Color.Black.copy(alpha = 0.55f))
        }
    }
}

// ── page 3 · sign-in ──

@Composable
private fun SignInPage(state: UiState, onGetStarted: () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        // Unlike pages 0 to 2, this page has no full-page tap layer. Only the Get started button
        // advances.
        Image(
            painter = painterResource(R.drawable.onboarding_login),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = Metrics.gutter)
                .padding(bottom = 44.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("WALK. GET PAID.", style = TypeScale.big, color = Color.White)
            Spacer(Modifier.height(8.dp))
            Text("Your steps mint tokens straight to your wallet.", style = TypeScale.body, color = Color.White.copy(alpha = 0.85f))
            Spacer(Modifier.height(20.dp))
            BracketButton("Get started", onClick = onGetStarted)
            // The status line appears only when UiState.status is non-null. It is shown in the
            // negative colour just under the button, and the button stays usable.
            state.status?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, style = TypeScale.caption, color = Palette.negative)
            }
        }
    }
}

// ── page 4 · health ──

@Composable
private fun HealthPage(onConnectHealth: () -> Unit, onFinish: () -> Unit) {
    // This page never calls advance. Connect and Not now both leave the flow through the callbacks
    // passed in from OnboardingFlow.
    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = Metrics.gutter),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.onboarding_health),
            contentDescription = null,
            modifier = Modifier.size(240.dp),
        )
        Spacer(Modifier.height(20.dp))
        Text("CONNECT HEALTH", style = TypeScale.big, color = Color.Black, textAlign = TextAlign.Center)
        Spacer(Modifier.height(10.dp))
        Text(
            "Pace reads your step count to work out what you have earned. Nothing else is read, and nothing is written back.",
            style = TypeScale.body,
            color = Color.Black.copy(alpha = 0.55f),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(28.dp))
        BracketButton("Connect", onClick = onConnectHealth)
        Spacer(Modifier.height(10.dp))
        // The clickable is applied before the padding, so the 8 dp padding lies inside the tap
        // area and enlarges it around the text.
        Text(
            "Not now",
            style = TypeScale.button,
            color = Color.Black.copy(alpha = 0.45f),
            modifier = Modifier.clickable { onFinish() }.padding(8.dp),
        )
    }
}

// ── how-it-works sheet ──

@Composable
fun HowItWorksSheet(state: UiState, onClose: () -> Unit) {
    // Each pair is a heading and its body, shown in list order. The first and third entries pull
    // the rate and symbol from UiState, so they match the earning page. The list is rebuilt on
    // every recomposition.
    val sections = listOf(
        "What you earn" to "Every ${state.stepsPerToken} steps mints one ${state.symbol}. Walking is the only thing that mints — bonuses and badges are paid on top, out of a supply we hold.",
        "Where it goes" to "Tokens build up in the app until you claim. Claiming sends them to your own Solana wallet, and once they are there they are yours: we cannot take them back or freeze them.",
        "What it is worth" to "${state.symbol} trades on an open market, so the price moves and can fall as easily as rise. We do not set it and cannot promise one. Treat what you earn as worth whatever someone will pay for it that day, which may be nothing.",
        "Why there are limits" to "There is a daily cap on how many steps can mint, and an hourly ceiling on top. Both exist because a step counter that pays money attracts people shaking their phone, and every token minted that way comes out of what real walking is worth.",
        "What we read" to "Your step count from Health Connect, and nothing else.",
    )
    // The canvas background fills the screen, so the page underneath is hidden while the sheet is
    // open.
    Box(Modifier.fillMaxSize().background(Palette.canvas)) {
        // verticalScroll comes before padding, so the gutter padding scrolls with the content
        // instead of staying fixed at the edges.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Metrics.gutter),
        ) {
            Spacer(Modifier.height(20.dp))
            Text("HOW IT WORKS", style = TypeScale.big, color = Palette.textPrimary)
            Spacer(Modifier.height(20.dp))
            // Each pair is destructured into a label and body, with a 20 dp gap after each section
            // before the next one or the Close button.
            sections.forEach { (heading, body) ->
                SectionLabel(heading)
                Spacer(Modifier.height(6.dp))
                Text(body, style = TypeScale.body, color = Palette.textSecondary)
                Spacer(Modifier.height(20.dp))
            }
            // Close only calls onClose. In OnboardingFlow that clears showSheet and leaves the
            // step unchanged.
            BracketButton("Close", onClick = onClose)
            Spacer(Modifier.height(28.dp))
        }
    }
}
