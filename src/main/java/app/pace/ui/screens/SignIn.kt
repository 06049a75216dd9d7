/*
 * Sign-in and account-creation form in Compose: SignInScreen keeps the email, the password and the
 * mode toggle in remembered local state, rechecks them on every recomposition, and passes them to
 * onSubmit only when the button is tapped. The caller's UiState supplies a busy flag, which
 * relabels and disables the button, and an optional status message shown in red. AuthField draws
 * each input as a Card holding a placeholder and a BasicTextField, masking the text when secret is
 * set.
 */
package app.pace.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import app.pace.UiState
import app.pace.ui.components.BracketButton
import app.pace.ui.components.Card
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

@Composable
fun SignInScreen(state: UiState, onSubmit: (email: String, password: String, createAccount: Boolean) -> Unit) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var createAccount by remember { mutableStateOf(false) }
    val valid = email.contains("@") && email.contains(".") && password.length >= 6

    Column(
        Modifier.fillMaxSize().background(Palette.canvas).padding(Metrics.gutter),
        verticalArrangement = Arrangement.Center,
    ) {
        Text(if (createAccount) "CREATE ACCOUNT" else "SAVE YOUR PROGRESS",
            color = Palette.textPrimary, style = TypeScale.big)
        Spacer(Modifier.height(8.dp))
        Text("Your steps, streak and balance follow this account to any phone.",
            color = Palette.textSecondary, style = TypeScale.body)

        Spacer(Modifier.height(24.dp))
        // The email is trimmed on every change, so surrounding spaces never reach onSubmit or the
        // "@" and "." checks; the password is stored exactly as typed.
        AuthField(email, "Email", KeyboardType.Email) { email = it.trim() }
        Spacer(Modifier.height(10.dp))
        AuthField(password, "Password", KeyboardType.Password, secret = true) { password = it }

        // The status comes from the caller, so typing here does not clear it.
        state.status?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = Palette.negative, style = TypeScale.caption)
        }

        Spacer(Modifier.height(20.dp))
        // Busy takes precedence over the mode, so "Working…" shows in either mode, and the button
        // stays disabled while busy even when the input is valid.
        BracketButton(
            if (state.busy) "Working…" else if (createAccount) "Create account" else "Sign in",
            enabled = valid && !state.busy,
        ) { onSubmit(email, password, createAccount) }

        Spacer(Modifier.height(14.dp))
        // Switching modes keeps the typed email and password and only changes the labels and the
        // flag given to onSubmit; because padding comes after clickable, the 8dp margin is part of
        // the tap area.
        Text(
            if (createAccount) "Already have an account? Sign in" else "New here? Create an account",
            color = Palette.brand, style = TypeScale.button,
            modifier = Modifier.align(Alignment.CenterHorizontally)
                .clickable { createAccount = !createAccount }.padding(8.dp),
        )

        // The hint shows only for 1 to 5 characters; an empty field shows nothing extra, because
        // its placeholder is already visible.
        if (password.isNotEmpty() && password.length < 6) {
            Spacer(Modifier.height(8.dp))
            Text("Passwords need at least 6 characters.", color = Palette.textFaint,
                style = TypeScale.caption, modifier = Modifier.align(Alignment.CenterHorizontally))
        }
    }
}

@Composable
private fun AuthField(
    value: String,
    placeholder: String,
    keyboardType: KeyboardType,
    secret: Boolean = false,
    onChange: (String) -> Unit,
) {
    Card {
        Box {
            // Placeholder sits under the field while it is empty
            if (value.isEmpty()) {
                Text(placeholder, color = Palette.textFaint, style = TypeScale.body)
            }
            // Raw text goes straight to onChange, and each caller decides whether to transform it,
            // as the email trim does.
            BasicTextField(
                value = value,
                onValueChange = onChange,
                singleLine = true,
                textStyle = TypeScale.body.copy(color = Palette.textPrimary),
                cursorBrush = SolidColor(Palette.brand),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
