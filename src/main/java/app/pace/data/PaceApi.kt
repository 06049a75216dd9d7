/*
 * Speaks JSON over HttpURLConnection to the backend, one method per endpoint, each decoding the
 * answer into a data class. Every request goes through call, which runs on the IO dispatcher and
 * attaches the stored bearer token. On a 401, call refreshes the session once and repeats the
 * request. The session is held in memory and mirrored in the "pace" preferences by keep, so
 * sign-in, refresh, sign-out and account deletion all change it in one place. Answers outside
 * 200..299 throw ApiError carrying the status and body.
 */
package app.pace.data

import android.content.Context
import android.content.pm.PackageManager
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Pace's backend over HTTP. The server's address is the manifest's `app.pace.API_URL`; the
 * session is kept in the app's preferences. A non-2xx answer throws [ApiError].
 */
class PaceApi(context: Context) {
    private val prefs = context.getSharedPreferences("pace", Context.MODE_PRIVATE)
    /**
     * Read from the application's manifest meta-data when the client is built; every request URL
     * is this value, a slash, then the path.
     */
    private val base = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData.getString("app.pace.API_URL")
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * A session saved by an earlier run is restored here, so requests after a restart carry its
     * token without a new sign-in.
     */
    private var session: Session? = prefs.getString("session", null)?.let { json.decodeFromString(it) }

    val hasSession: Boolean get() = session != null
    val auth = Auth()

    inner class Auth {
        suspend fun signUp(email: String, password: String) = start("auth/signup", json.encodeToString(Credentials(email, password)))
        suspend fun signIn(email: String, password: String) = start("auth/signin", json.encodeToString(Credentials(email, password)))
        suspend fun signInWithIdToken(provider: String, idToken: String) =
            start("auth/idtoken", json.encodeToString(IdTokenBody(provider, idToken)))

        suspend fun signOut() {
            // A failed or unreachable sign-out request is ignored; the local session is cleared
            // either way.
            runCatching { call("POST", "auth/signout") }
            keep(null)
        }
    }

    suspend fun config(): RemoteConfig = read("GET", "config")
    suspend fun balance(): BalanceResponse = read("GET", "balance")
    suspend fun syncSteps(samples: List<StepSample>): BalanceResponse = read("POST", "steps", json.encodeToString(StepSyncRequest(samples)))
    suspend fun setGoal(steps: Int): GoalResponse = read("PUT", "goal", json.encodeToString(GoalRequest(steps)))
    /**
     * The request body reuses the WalletResponse shape, holding just the address.
     */
    suspend fun setWallet(address: String): WalletResponse = read("PUT", "wallet", json.encodeToString(WalletResponse(address)))
    suspend fun rewards(): RewardsState = read("GET", "rewards")
    suspend fun collectDaily(): BalanceResponse = read("POST", "rewards/daily")
    suspend fun badges(): BadgeState = read("GET", "badges")
    /**
     * The key and, below, the day are placed into the path exactly as given.
     */
    suspend fun collectBadge(key: String): BalanceResponse = read("POST", "badges/$key/collect")
    suspend fun onboarding(): OnboardingState = read("GET", "onboarding")
    suspend fun claimOnboarding(day: Int): OnboardingClaim = read("POST", "onboarding/$day/claim")
    suspend fun earnings(): EarningsResponse = read("GET", "earnings")
    suspend fun dailyEarnings(): DailyEarningsResponse = read("GET", "earnings/daily")
    suspend fun leaderboard(metric: String, period: String): LeaderboardResponse = read("GET", "leaderboard?metric=$metric&period=$period")
    /** A user's uploaded photo, base64, for the leaderboard. */
    suspend fun photo(userId: String): String = read<AvatarUpload>("GET", "users/$userId/photo").imageBase64
    suspend fun profile(): Profile = read("GET", "profile")
    /** A null field keeps its current value. */
    suspend fun updateProfile(name: String?, handle: String?, avatar: String?): Profile =
        read("PUT", "profile", json.encodeToString(ProfileUpdate(name.orEmpty(), handle.orEmpty(), avatar.orEmpty())))
    suspend fun uploadAvatar(base64: String): Profile = read("PUT", "profile/photo", json.encodeToString(AvatarUpload(base64)))
    suspend fun removeAvatar(): Profile = read("DELETE", "profile/photo")
    suspend fun payoutOptions(): PayoutOptions = read("GET", "payouts")
    suspend fun withdrawAll(asset: String): WithdrawalResponse = read("POST", "withdrawals", json.encodeToString(WithdrawalRequest(asset = asset)))

    suspend fun deleteAccount() {
        // If the server refuses, call throws before keep runs, so the session survives and the
        // user stays signed in.
        call("DELETE", "account")
        keep(null)
    }

    /** Keeps the session a sign-in answers with; a sign-up that must be confirmed first has none. */
    private suspend fun start(path: String, body: String) {
        // Only an answer holding access_token is stored as a session; any other answer leaves the
        // current session untouched.
        val answer = json.parseToJsonElement(call("POST", path, body)).jsonObject
        if ("access_token" in answer) keep(json.decodeFromJsonElement<Session>(answer))
    }

    private fun keep(s: Session?) {
        session = s
        // A null session removes the key rather than writing an empty value.
        prefs.edit().apply { if (s == null) remove("session") else putString("session", json.encodeToString(s)) }.apply()
    }

    /**
     * Inline and reified, so each endpoint names only its return type and the decoder picks the
     * serializer from it.
     */
    private suspend inline fun <reified T> read(method: String, path: String, body: String? = null): T =
        json.decodeFromString(call(method, path, body))

    private suspend fun call(method: String, path: String, body: String? = null): String = withContext(Dispatchers.IO) {
        // Declared var so the retry below can replace the first status and text.
        var (status, text) = send(method, path, body)
        // An expired access token is swapped once for a new session, then the call is made again.
        if (status == 401 && refresh()) send(method, path, body).let { status = it.first; text = it.second }
        if (status !in 200..299) throw ApiError(status, text)
        text
    }

    private fun refresh(): Boolean {
        val s = session ?: return false
        // This request still carries the expired access token in its header, since send attaches
        // whatever session is current.
        val (status, text) = send("POST", "auth/refresh", json.encodeToString(RefreshBody(s.refresh_token)))
        // A refused refresh keeps the old session, so call goes on to throw the original 401.
        if (status !in 200..299) return false
        keep(json.decodeFromString<Session>(text))
        return true
    }

    private fun send(method: String, path: String, body: String?): Pair<Int, String> {
        val c = URL("$base/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        session?.let { c.setRequestProperty("Authorization", "Bearer ${it.access_token}") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val status = c.responseCode
        // errorStream can be null when an error comes with no body; the returned text is then
        // empty.
        val stream = if (status in 200..299) c.inputStream else c.errorStream
        return status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
    }
}
