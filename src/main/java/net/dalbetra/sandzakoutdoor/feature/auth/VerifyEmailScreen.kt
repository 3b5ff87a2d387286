/*
 * Renders an email verification screen that reads the signed-in email from the app session,
 * collects a code limited to digits, and sends it to the repository. A confirmed code marks the
 * session verified. Local Compose state holds the typed code, a busy flag for the confirm button,
 * a sent flag that changes the resend label, and an error message shown under the field. Both
 * network calls run in a composition-bound coroutine scope, so leaving the screen cancels them.
 * Logging out goes straight to the session.
 */
package net.dalbetra.sandzakoutdoor.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MarkEmailUnread
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.ApiClient
import net.dalbetra.sandzakoutdoor.data.ApiException
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/** Asks for the 6-digit email verification code, with options to resend the code or log out. */
@Composable
fun VerifyEmailScreen() {
    val c = Theme.colors
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val session = App.instance.session
    // Collected as state, so the prompt recomposes whenever the session's email changes. The value
    // is nullable.
    val email by session.email.collectAsState()
    // All four values use remember rather than rememberSaveable, so a configuration change such as
    // rotation resets the typed code, flags and error.
    var code by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var sent by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }

    // A null, empty or whitespace-only email falls back to the generic prompt. For example, "  "
    // gives the generic text, while any non-blank address is formatted into the email prompt.
    val prompt = email?.takeIf { it.isNotBlank() }?.let { stringResource(R.string.auth_verify_prompt_email, it) }
        ?: stringResource(R.string.auth_verify_prompt_generic)

    // The length is checked before any network call. Because onValueChange keeps only digits and
    // at most six of them, a length of 6 means exactly six digits. Strings come from ctx.getString
    // because this is a plain function, not a composable, so stringResource cannot be used here.
    fun send() {
        if (code.length != 6) { err = ctx.getString(R.string.auth_verify_enter_6_digits); return }
        scope.launch {
            // Clearing err first removes a stale message from an earlier attempt before the new
            // request runs.
            busy = true; err = null
            try {
                // Runs only if verifyEmail returned without throwing and the server confirmed the
                // code. On an ApiException the session stays unverified and the server message is
                // shown. Other exception types are not caught here.
                if (ApiClient.repo.verifyEmail(code).verified) session.markEmailVerified()
            } catch (e: ApiException) { err = e.message } finally { busy = false }
        }
    }

    // Unlike send, resend never sets busy, so it neither disables the confirm button nor shows its
    // loading state.
    fun resend() {
        scope.launch {
            err = null
            try {
                ApiClient.repo.resendVerification()
                // Reached only if resendVerification returns without throwing. Nothing here sets
                // sent back to false, so the label keeps the resent text even after a later failed
                // resend.
                sent = true
            } catch (e: ApiException) { err = e.message ?: ctx.getString(R.string.auth_verify_resend_failed) }
        }
    }

    // imePadding reserves the keyboard's height, and verticalScroll lets the field and buttons be
    // scrolled into view above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.bg)
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(Theme.Space.xl),
        verticalArrangement = Arrangement.spacedBy(Theme.Space.xl),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(Theme.Space.xxl))
        // A null content description marks the icon as decorative for accessibility services.
        Icon(Icons.Filled.MarkEmailUnread, null, tint = c.primary, modifier = Modifier.size(56.dp))
        Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.auth_verify_title), style = AppType.title, color = c.textPrimary)
            Text(prompt, style = AppType.body, color = c.textSecondary, textAlign = TextAlign.Center)
        }

        // onValueChange drops non-digits and then truncates. For example, pasting "12-34 567"
        // keeps "1234567" and stores "123456". KeyboardType.NumberPassword requests a numeric
        // keypad.
        TextField(
            value = code,
            onValueChange = { code = it.filter { ch -> ch.isDigit() }.take(6) },
            textStyle = AppType.title.copy(textAlign = TextAlign.Center, letterSpacing = 8.sp),
            placeholder = { Text("______", style = AppType.title.copy(textAlign = TextAlign.Center, letterSpacing = 8.sp), color = c.textTertiary, modifier = Modifier.fillMaxWidth()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            shape = RoundedCornerShape(Theme.Radius.chip),
            colors = TextFieldDefaults.colors(
                focusedTextColor = c.textPrimary,
                unfocusedTextColor = c.textPrimary,
                focusedContainerColor = c.surface,
                unfocusedContainerColor = c.surface,
                cursorColor = c.primary,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            ),
            modifier = Modifier.fillMaxWidth().border(1.dp, c.stroke, RoundedCornerShape(Theme.Radius.chip))
        )

        // The error line takes up space only while err is non-null.
        err?.let { Text(it, color = c.danger, style = AppType.caption) }
        // While busy, the button is disabled and shows its loading state, which blocks a second
        // submit until the first request finishes.
        PrimaryButton(stringResource(R.string.auth_verify_confirm), enabled = !busy, loading = busy) { send() }
        TextButton(onClick = { resend() }) {
            Text(
                if (sent) stringResource(R.string.auth_verify_code_resent) else stringResource(R.string.auth_verify_resend_code),
                color = c.primary, style = AppType.caption
            )
        }
        TextButton(onClick = { session.logout() }) { Text(stringResource(R.string.auth_logout), color = c.textSecondary, style = AppType.caption) }
    }
}
