// Stand-in for Pace's backend API and its sign-in service, which can't be had here: a small HTTP
// server on the JDK's com.sun.net.httpserver with exactly the endpoints app.pace.data.PaceApi calls.
// Every answer is computed from what the users sent. Solana transfers and market prices are
// simulated (WithdrawalResponse.simulated); the sign-in service is a plain stand-in.
package app.pace.stubs

import app.pace.data.AvatarUpload
import app.pace.data.Badge
import app.pace.data.BadgeState
import app.pace.data.BalanceResponse
import app.pace.data.Base58
import app.pace.data.DailyDropState
import app.pace.data.DailyEarning
import app.pace.data.DailyEarningsResponse
import app.pace.data.EarningEntry
import app.pace.data.EarningsResponse
import app.pace.data.GoalRequest
import app.pace.data.GoalResponse
import app.pace.data.LeaderboardEntry
import app.pace.data.LeaderboardMe
import app.pace.data.LeaderboardResponse
import app.pace.data.OnboardingClaim
import app.pace.data.OnboardingState
import app.pace.data.OnboardingStep
import app.pace.data.PayoutLeg
import app.pace.data.PayoutOption
import app.pace.data.PayoutOptions
import app.pace.data.Profile
import app.pace.data.ProfileUpdate
import app.pace.data.RemoteConfig
import app.pace.data.RewardsState
import app.pace.data.Session
import app.pace.data.SessionUser
import app.pace.data.StepSample
import app.pace.data.StepSyncRequest
import app.pace.data.WalletResponse
import app.pace.data.WeeklyState
import app.pace.data.WithdrawalRequest
import app.pace.data.WithdrawalResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Base64
import java.util.UUID
import kotlin.math.pow
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object PaceBackend {
    // Settings of the stand-in.
    var requireConfirmation = false
    var payoutsLive = true
    var accessTokenSeconds = 3600L
    const val STEPS_PER_TOKEN = 1000
    const val DECIMALS = 6
    const val DAILY_STEP_CAP = 30_000
    const val CLUSTER = "devnet"
    val minimumWithdrawal get() = PER_TOKEN
    const val DAILY_DROP_BASE = 10
    const val WEEKLY_TARGET = 50_000
    const val WEEKLY_BONUS = 25
    const val PACE_USD = 0.05
    /** The market's stand-in: the stock basket's prices in dollars. */
    val prices = mapOf("AAPL" to 230.0, "MSFT" to 420.0, "NVDA" to 140.0)
    val avatars = listOf("slate", "ocean", "ember", "moss", "sun", "plum", "rose", "sand")
    private val PER_TOKEN get() = 10.0.pow(DECIMALS).toInt()

    private val zone = ZoneId.systemDefault()
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private var server: HttpServer? = null
    private val users = LinkedHashMap<String, User>()
    private val access = HashMap<String, Pair<String, Instant>>()
    private val refresh = HashMap<String, String>()

    class User(val id: String, val email: String, val password: String?) {
        var confirmed = true
        var joined: LocalDate = LocalDate.now()
        var goal = 10_000
        var goalSet = false
        var wallet: String? = null
        var name = email.substringBefore('@')
        var handle = name.lowercase().filter { it.isLetterOrDigit() || it == '_' }
        var avatar = "slate"
        var photo: String? = null
        val samples = LinkedHashMap<String, StepSample>()
        val goalKept = HashMap<LocalDate, Int>()
        val minted = HashMap<LocalDate, Int>()
        val ledger = ArrayList<EarningEntry>()
        val dropsCollected = HashSet<LocalDate>()
        val badgesCollected = HashSet<String>()
        val ladder = HashMap<Int, Int>()
        var withdrawals = 0
    }

    /** Starts listening at [url] (the app's setting), unless this copy already does. */
    @Synchronized
    fun start(url: String) {
        val key = "app.pace.stubs.server"
        if (server != null && System.getProperties()[key] === server) return
        // Each Robolectric sandbox loads its own copy of this object: the one holding the port yields.
        (System.getProperties()[key] as? HttpServer)?.stop(0)
        val uri = URI(url)
        server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0).apply {
            createContext("/") { ex -> try { answer(ex) } finally { ex.close() } }
            start()
        }
        System.getProperties()[key] = server
    }

    /** Forgets every user and session and restores the settings. */
    @Synchronized
    fun reset() {
        users.clear(); access.clear(); refresh.clear()
        requireConfirmation = false; payoutsLive = true; accessTokenSeconds = 3600L
    }

    fun user(email: String): User = users.values.first { it.email == email }

    /** Ends every access token now, as time would. */
    @Synchronized
    fun expireAccessTokens() = access.replaceAll { _, v -> v.first to Instant.EPOCH }

    private class Fail(val status: Int, message: String) : Exception(message)

    @Synchronized
    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/').split('/')
        val query = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val body = ex.requestBody.readBytes().decodeToString()
        val (status, text) = try {
            200 to route(ex.requestMethod, path, query, body, ex.requestHeaders.getFirst("Authorization"))
        } catch (f: Fail) {
            f.status to f.message.orEmpty()
        }
        val bytes = text.toByteArray()
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, body: String, auth: String?): String {
        if (path[0] == "auth") return authRoute(path[1], body, auth)
        val u = access[auth?.removePrefix("Bearer ")]?.takeIf { it.second.isAfter(Instant.now()) }?.let { users[it.first] }
            ?: throw Fail(401, "Not signed in")
        // badges/{key}/collect, onboarding/{day}/claim and users/{id}/photo take their middle part.
        return when ("$method " + path.mapIndexed { i, part -> if (i == 1 && path.size == 3) "*" else part }.joinToString("/")) {
            "GET config" -> out(RemoteConfig("PACE", STEPS_PER_TOKEN, DECIMALS, DAILY_STEP_CAP, minimumWithdrawal, CLUSTER, payoutsLive))
            "GET balance" -> out(balanceOf(u))
            "POST steps" -> { sync(u, json.decodeFromString<StepSyncRequest>(body).samples); out(balanceOf(u)) }
            "PUT goal" -> {
                val steps = json.decodeFromString<GoalRequest>(body).dailyStepGoal
                if (steps < 1000) throw Fail(400, "A goal needs at least 1000 steps")
                u.goal = steps; u.goalSet = true
                out(GoalResponse(u.goal, true))
            }
            "PUT wallet" -> {
                val address = json.decodeFromString<WalletResponse>(body).walletAddress
                if (!Base58.isSolanaAddress(address)) throw Fail(400, "Not a Solana address")
                u.wallet = address
                out(WalletResponse(address))
            }
            "GET rewards" -> out(rewardsOf(u))
            "POST rewards/daily" -> {
                val today = LocalDate.now()
                if (!u.dropsCollected.add(today)) throw Fail(409, "Today's drop is already collected")
                u.ledger += entry("daily_drop", dropOf(u) * PER_TOKEN)
                out(balanceOf(u))
            }
            "GET badges" -> { val b = badgesOf(u); out(BadgeState(b, b.count { it.earned }, b.size, b.count { it.claimable }, b.filter { it.claimable }.sumOf { it.tokens })) }
            "POST badges/*/collect" -> {
                val b = badgesOf(u).firstOrNull { it.key == path[1] } ?: throw Fail(404, "No such badge")
                if (!b.claimable) throw Fail(409, if (b.earned) "Already collected" else "Not earned yet")
                u.badgesCollected += b.key
                u.ledger += entry("badge", b.tokens * PER_TOKEN)
                out(balanceOf(u))
            }
            "GET onboarding" -> out(ladderOf(u))
            "POST onboarding/*/claim" -> {
                val step = ladderOf(u).steps.firstOrNull { it.day == path[1].toInt() } ?: throw Fail(404, "No such day")
                if (!step.claimable) throw Fail(409, if (step.claimed) "Already claimed" else "Not unlocked yet")
                val tokens = step.tokens ?: (10..50).random()
                u.ladder[step.day] = tokens
                u.ledger += entry("onboarding", tokens * PER_TOKEN)
                out(OnboardingClaim(step.day, tokens, step.mystery))
            }
            "GET earnings" -> out(EarningsResponse(u.ledger.asReversed().sortedByDescending { it.createdAt }))
            "GET earnings/daily" -> out(DailyEarningsResponse(dailyOf(u).map { (d, v) -> DailyEarning(d.toString(), v) }))
            "GET leaderboard" -> out(board(u, query["metric"] ?: "steps", query["period"] ?: "week"))
            "GET users/*/photo" ->
                out(AvatarUpload(users[path[1]]?.photo ?: throw Fail(404, "No photo")))
            "GET profile" -> out(profileOf(u))
            "PUT profile" -> {
                val p = json.decodeFromString<ProfileUpdate>(body)
                // A blank field keeps its value.
                if (p.displayName.isNotBlank()) u.name = p.displayName
                if (p.handle.isNotBlank()) u.handle = p.handle
                if (p.avatar.isNotBlank()) u.avatar = p.avatar
                out(profileOf(u))
            }
            "PUT profile/photo" -> { u.photo = json.decodeFromString<AvatarUpload>(body).imageBase64; out(profileOf(u)) }
            "DELETE profile/photo" -> { u.photo = null; out(profileOf(u)) }
            "GET payouts" -> out(payoutsOf(u))
            "POST withdrawals" -> out(withdraw(u, json.decodeFromString<WithdrawalRequest>(body)))
            "DELETE account" -> {
                users.remove(u.id)
                access.values.removeIf { it.first == u.id }; refresh.values.removeIf { it == u.id }
                "{}"
            }
            else -> throw Fail(404, "No such endpoint")
        }
    }

    @Serializable
    private class Credentials(val email: String, val password: String)

    private fun authRoute(what: String, body: String, auth: String?): String {
        val fields = json.parseToJsonElement(body.ifBlank { "{}" }).jsonObject.mapValues { it.value.jsonPrimitive.content }
        val u = when (what) {
            "signup" -> {
                val c = json.decodeFromString<Credentials>(body)
                if (users.values.any { it.email == c.email }) throw Fail(400, "An account with this email already exists")
                User(UUID.randomUUID().toString(), c.email, c.password).also {
                    it.confirmed = !requireConfirmation
                    users[it.id] = it
                }
            }
            "signin" -> {
                val c = json.decodeFromString<Credentials>(body)
                users.values.firstOrNull { it.email == c.email && it.password == c.password }
                    ?: throw Fail(400, "Invalid email or password")
            }
            "idtoken" -> {
                // A provider's ID token is a JWT whose payload names the account by sub (and email).
                val claims = runCatching {
                    // Only the payload is decoded here; the signature and expiry are never
                    // checked, unlike OpenID Connect, which requires an ID token to be validated
                    // before use.
                    json.parseToJsonElement(Base64.getUrlDecoder().decode(fields.getValue("id_token").split('.')[1]).decodeToString()).jsonObject
                }.getOrNull() ?: throw Fail(401, "Invalid ID token")
                val id = "${fields["provider"]}:${claims["sub"]?.jsonPrimitive?.content ?: throw Fail(401, "Invalid ID token")}"
                users.getOrPut(id) { User(id, claims["email"]?.jsonPrimitive?.content ?: "$id@${fields["provider"]}", null) }
            }
            "refresh" -> users[refresh.remove(fields["refresh_token"]) ?: throw Fail(401, "Invalid refresh token")]
                ?: throw Fail(401, "Invalid refresh token")
            "signout" -> { access.remove(auth?.removePrefix("Bearer ")); return "{}" }
            else -> throw Fail(404, "No such endpoint")
        }
        if (!u.confirmed) return "{}"
        val token = UUID.randomUUID().toString()
        access[token] = u.id to Instant.now().plusSeconds(accessTokenSeconds)
        val renew = UUID.randomUUID().toString()
        refresh[renew] = u.id
        return out(Session(token, renew, accessTokenSeconds, SessionUser(u.id, u.email)))
    }

    private inline fun <reified T> out(value: T) = json.encodeToString(value)

    private fun entry(kind: String, baseUnits: Int, at: LocalDateTime = LocalDateTime.now()) =
        EarningEntry(kind, baseUnits, at.withNano(0).toString())

    private fun balanceOf(u: User): BalanceResponse {
        val units = u.ledger.sumOf { it.lamports }
        return BalanceResponse(units, units.toDouble() / PER_TOKEN, u.wallet, u.goal, u.goalSet)
    }

    private fun dayOf(s: StepSample): LocalDate = LocalDate.ofInstant(Instant.parse(s.startDate), zone)

    private fun stepsByDay(u: User): Map<LocalDate, Int> =
        u.samples.values.groupBy(::dayOf).mapValues { (_, list) -> list.sumOf { it.count } }

    /** Samples are kept by uuid; each day's steps up to the cap mint whole tokens, credited once. */
    private fun sync(u: User, samples: List<StepSample>) {
        samples.forEach { u.samples[it.uuid] = it }
        for ((day, steps) in stepsByDay(u)) {
            if (steps >= u.goal) u.goalKept.putIfAbsent(day, u.goal)
            val tokens = steps.coerceAtMost(DAILY_STEP_CAP) / STEPS_PER_TOKEN
            val fresh = tokens - (u.minted[day] ?: 0)
            if (fresh > 0) {
                u.minted[day] = tokens
                u.ledger += entry("steps", fresh * PER_TOKEN, day.atTime(LocalDateTime.now().toLocalTime()))
            }
        }
    }

    /** The run of days, back from today (or yesterday while today is still open), that reached their goal. */
    private fun streakOf(u: User): Int {
        val steps = stepsByDay(u)
        fun reached(d: LocalDate) = (steps[d] ?: 0) >= (u.goalKept[d] ?: u.goal)
        var day = LocalDate.now().let { if (reached(it)) it else it.minusDays(1) }
        var run = 0
        while (reached(day)) { run++; day = day.minusDays(1) }
        return run
    }

    private fun dropOf(u: User) = (DAILY_DROP_BASE * (1 + 0.1 * streakOf(u))).toInt()

    private fun rewardsOf(u: User): RewardsState {
        val today = LocalDate.now()
        val streak = streakOf(u)
        val weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val weekSteps = stepsByDay(u).filterKeys { !it.isBefore(weekStart) }.values.sum()
        val reset = Duration.between(LocalDateTime.now(), today.plusDays(1).atStartOfDay()).seconds.toInt()
        return RewardsState(
            DailyDropState(dropOf(u), today in u.dropsCollected, streak, 1 + 0.1 * streak, reset),
            WeeklyState(weekStart.toString(), weekSteps, WEEKLY_TARGET, WEEKLY_BONUS, false, weekSteps >= WEEKLY_TARGET, 7 - today.dayOfWeek.value),
            badgesOf(u).first { it.key == "ten_k" }.tokens,
        )
    }

    private fun badgesOf(u: User): List<Badge> {
        val days = stepsByDay(u)
        val total = days.values.sum()
        val streak = streakOf(u)
        fun badge(key: String, title: String, detail: String, icon: String, group: String, tokens: Int, target: Int, progress: Int): Badge {
            val earned = progress >= target
            return Badge(key, title, detail, icon, group, tokens, target, progress.coerceAtMost(target), earned,
                null, if (earned) key in u.badgesCollected else null)
        }
        return listOf(
            badge("first_steps", "First steps", "Walk your first 1,000 steps.", "figure.walk", "steps", 5, 1000, total),
            badge("ten_k", "10K day", "Walk 10,000 steps in one day.", "star", "steps", 10, 10_000, days.values.maxOrNull() ?: 0),
            badge("hundred_k", "100K", "Walk 100,000 steps in all.", "mountain", "steps", 50, 100_000, total),
            badge("streak_3", "On a roll", "Reach your goal three days in a row.", "flame", "streak", 15, 3, streak),
            badge("streak_7", "Full week", "Reach your goal seven days in a row.", "flame.fill", "streak", 40, 7, streak),
            badge("first_claim", "Cashed out", "Claim your balance to your wallet.", "arrow.up.right", "wallet", 10, 1, u.withdrawals),
        )
    }

    /** Day d unlocks on the d-th day since sign-up; days 3 and 7 are mystery boxes of 10 to 50. */
    private fun ladderOf(u: User): OnboardingState {
        val since = Duration.between(u.joined.atStartOfDay(), LocalDate.now().atStartOfDay()).toDays().toInt()
        val steps = (1..7).map { d ->
            val mystery = d == 3 || d == 7
            OnboardingStep(d, if (mystery) null else 5 * d, mystery, d <= since + 1, d in u.ladder, u.ladder[d])
        }
        return OnboardingState(steps, streakOf(u), steps.all { it.claimed })
    }

    private fun dailyOf(u: User): Map<LocalDate, Int> =
        u.ledger.filter { it.lamports > 0 }.groupBy { LocalDate.parse(it.createdAt.take(10)) }
            .mapValues { (_, list) -> list.sumOf { it.lamports } }.toSortedMap(compareByDescending { it })

    private fun board(me: User, metric: String, period: String): LeaderboardResponse {
        val today = LocalDate.now()
        val from = when (period) {
            "day" -> today
            "week" -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            "month" -> today.withDayOfMonth(1)
            else -> LocalDate.MIN
        }
        fun valueOf(u: User): Long = when (metric) {
            "tokens" -> dailyOf(u).filterKeys { !it.isBefore(from) }.values.sum().toLong() / PER_TOKEN
            else -> stepsByDay(u).filterKeys { !it.isBefore(from) }.values.sum().toLong()
        }
        val ranked = users.values.map { it to valueOf(it) }.filter { it.second > 0 }.sortedByDescending { it.second }
        val entries = ranked.mapIndexed { i, (u, v) -> LeaderboardEntry(i + 1, u.id, u.name, u.handle, u.avatar, u.photo != null, v) }
        val mine = entries.firstOrNull { it.userId == me.id }
        return LeaderboardResponse(metric, period, entries,
            LeaderboardMe(me.id, mine?.rank, valueOf(me), me.name, me.handle, me.avatar, me.photo != null))
    }

    private fun profileOf(u: User) = Profile(u.name, u.handle, u.avatar, u.photo, avatars)

    private fun payoutsOf(u: User): PayoutOptions {
        val tokens = balanceOf(u).balanceBaseUnits.toDouble() / PER_TOKEN
        val usd = tokens * PACE_USD
        val legs = prices.map { (symbol, price) -> PayoutLeg(symbol, usd / prices.size / price, usd / prices.size, price) }
        return PayoutOptions(listOf(PayoutOption("token", "PACE", tokens, usd), PayoutOption("basket", "Stocks", null, usd, legs)), usd, PACE_USD)
    }

    /** A simulated transfer of the whole balance: the chain is a host. */
    private fun withdraw(u: User, request: WithdrawalRequest): WithdrawalResponse {
        val units = balanceOf(u).balanceBaseUnits
        if (!payoutsLive) throw Fail(403, "Payouts are not live yet")
        if (u.wallet == null) throw Fail(400, "No wallet set")
        if (units < minimumWithdrawal) throw Fail(400, "The minimum withdrawal is ${minimumWithdrawal / PER_TOKEN} PACE")
        u.ledger += entry("withdrawal", -units)
        u.withdrawals++
        val signature = (1..64).map { "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".random() }.joinToString("")
        return WithdrawalResponse(UUID.randomUUID().toString(), units, "confirmed", signature, null,
            units / PER_TOKEN * STEPS_PER_TOKEN, simulated = true)
    }
}
