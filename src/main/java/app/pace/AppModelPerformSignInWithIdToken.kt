/*
 * Signs in with a provider ID token, marks the user signed in and reloads data, raising busy
 * meanwhile.
 */
package app.pace

import kotlinx.coroutines.flow.update

/** Exchanges a provider ID token for a session. */
internal suspend fun AppModel.performSignInWithIdToken(provider: String, idToken: String) {
    _state.update { it.copy(busy = true, status = null) }
    try {
        api.auth.signInWithIdToken(provider, idToken)
        _state.update { it.copy(signedIn = true) }
        // A refreshAll failure is caught below, so signedIn stays true beside the error status.
        refreshAll()
    } catch (t: Throwable) {
        _state.update { it.copy(status = t.message?.take(120)) }
    }
    _state.update { it.copy(busy = false) }
}
