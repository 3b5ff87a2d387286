/*
 * Draws the sign-in and registration form, holding every field value, the chosen mode, the busy
 * flag and any error message in remembered Compose state. The main button reads that state, checks
 * it for the current mode and, in a coroutine, passes it to the session's login or register call,
 * showing a thrown exception's message under the fields. A text button swaps between the two
 * modes, and the lower rows open the terms and privacy pages or change the language and appearance
 * settings. The private AuthField composable gives every input the same look and the optional
 * password visibility toggle.
 */
package net.dalbetra.sandzakoutdoor.feature.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Terrain
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.AppAppearance
import net.dalbetra.sandzakoutdoor.ui.PrimaryButton
import net.dalbetra.sandzakoutdoor.ui.theme.AppType
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

@Composable
fun AuthScreen() {
    // Theme colours are read once per composition and reused by every child below, including the
    // segmented button colour sets.
    val t = Theme.colors
    // The scope is tied to this composable, so a login or register call still running when the
    // screen leaves composition is cancelled with it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Appearance comes from an observed settings flow, so the segmented row below changes its
    // selection only once the settings emit the new value; no local copy is kept.
    val appearance by App.instance.settings.appearance.collectAsStateWithLifecycle()
    // The language is read from settings only once, into local state; the language click handler
    // updates this copy itself so the selection changes at once, whether or not the Activity is
    // recreated.
    var appLanguage by remember { mutableStateOf(App.instance.settings.appLanguage) }
    // Fields that only registration uses keep their text while hidden, because their state lives
    // here and not inside the AnimatedVisibility blocks.
    var mode by remember { mutableStateOf(AuthMode.LOGIN) }
    var email by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var displayName by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    // While true, the main button shows its loading state and ignores taps, which keeps a second
    // request from starting during the first.
    var busy by remember { mutableStateOf(false) }
    // Null means no message is shown; any non-null text is drawn in the danger colour above the
    // main button.
    var errorMsg by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(t.bg)
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(Theme.Space.xl),
        verticalArrangement = Arrangement.spacedBy(Theme.Space.xl),
    ) {
        Spacer(Modifier.height(Theme.Space.xxl))

        Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
            Icon(
                Icons.Filled.Terrain,
                contentDescription = null,
                tint = t.primary,
                modifier = Modifier.size(44.dp),
            )
            Text("Sandžak Outdoor", color = t.textPrimary, style = AppType.display)
            Text(
                stringResource(R.string.auth_tagline),
                color = t.textSecondary,
                style = AppType.body,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
            // Username and display name fade in only in register mode; in login mode their values
            // are kept but never sent.
            AnimatedVisibility(visible = mode == AuthMode.REGISTER) {
                Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.md)) {
                    AuthField(
                        value = username,
                        onValueChange = { username = it },
                        label = stringResource(R.string.auth_username),
                        icon = Icons.Filled.Person,
                    )
                    AuthField(
                        value = displayName,
                        onValueChange = { displayName = it },
                        label = stringResource(R.string.auth_display_name),
                        icon = Icons.Filled.Person,
                    )
                }
            }
            AuthField(
                value = email,
                onValueChange = { email = it },
                label = stringResource(R.string.auth_email),
                icon = Icons.Filled.Email,
                keyboardType = KeyboardType.Email,
            )
            // This is the only field given a toggle callback, so it alone gets the eye icon, while
            // the confirm field follows the same showPassword flag.
            AuthField(
                value = password,
                onValueChange = { password = it },
                label = stringResource(R.string.auth_password),
                icon = Icons.Filled.Lock,
                isPassword = true,
                showPassword = showPassword,
                onTogglePassword = { showPassword = !showPassword },
            )
            // The confirm field shares showPassword with the password field, so revealing one also
            // reveals the other.
            AnimatedVisibility(visible = mode == AuthMode.REGISTER) {
                AuthField(
                    value = confirm,
                    onValueChange = { confirm = it },
                    label = stringResource(R.string.auth_password_confirm),
                    icon = Icons.Filled.Lock,
                    isPassword = true,
                    showPassword = showPassword,
                )
            }
        }

        // Only one message exists at a time: validation text, an exception message or the generic
        // error.
        errorMsg?.let { err ->
            Text(err, color = t.danger, style = AppType.caption)
        }

        val title = if (mode == AuthMode.LOGIN)
            stringResource(R.string.auth_login) else stringResource(R.string.auth_create_account)
        PrimaryButton(
            title = title,
            loading = busy,
            enabled = !busy,
            onClick = {
                scope.launch {
                    // Busy is set and the old error cleared before validation, so a failed check
                    // shows only its own message.
                    busy = true
                    errorMsg = null
                    try {
                        when (mode) {
                            AuthMode.LOGIN -> {
                                if (email.isBlank() || password.isBlank()) {
                                    // Returning from launch still runs the finally block below, so
                                    // busy ends false on every path.
                                    errorMsg = context.getString(R.string.error_generic); busy = false; return@launch
                                }
                                App.instance.session.login(email.trim(), password)
                            }
                            AuthMode.REGISTER -> {
                                if (email.isBlank() || password.isBlank()) {
                                    errorMsg = context.getString(R.string.error_generic); busy = false; return@launch
                                }
                                // The comparison is exact: "abc" and "abc " count as a mismatch,
                                // since neither value is trimmed.
                                if (password != confirm) {
                                    errorMsg = context.getString(R.string.auth_password_mismatch); busy = false; return@launch
                                }
                                // Username and display name are trimmed but not checked here; the
                                // server answers an unusable username with its own message.
                                App.instance.session.register(
                                    email.trim(), username.trim(), displayName.trim(), password,
                                )
                            }
                        }
                    } catch (e: Throwable) {
                        // Any failure from login or register ends up here; an exception without a
                        // message falls back to the generic error string.
                        errorMsg = e.message ?: context.getString(R.string.error_generic)
                    } finally {
                        // Runs on success, failure and early return alike, so the button is always
                        // enabled again afterwards.
                        busy = false
                    }
                }
            },
        )

        // Switching mode keeps email, password, username and display name but clears the error and
        // the confirmation, so after going from LOGIN to REGISTER the confirm field always starts
        // empty.
        TextButton(
            onClick = {
                mode = if (mode == AuthMode.LOGIN) AuthMode.REGISTER else AuthMode.LOGIN
                errorMsg = null
                confirm = ""
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label offers the opposite mode: in LOGIN it invites registering, in REGISTER it
            // invites signing in.
            Text(
                if (mode == AuthMode.LOGIN) stringResource(R.string.auth_toggle_to_register)
                else stringResource(R.string.auth_toggle_to_login),
                color = t.textSecondary,
                style = AppType.caption,
                textAlign = TextAlign.Center,
            )
        }

        // Registration consent
        Text(
            stringResource(R.string.auth_legal_consent),
            color = t.textTertiary,
            style = AppType.caption,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(
                stringResource(R.string.auth_terms),
                color = t.primary,
                style = AppType.caption,
                modifier = Modifier
                    .clickable {
                        // The link is opened by whichever app handles ACTION_VIEW for the URI.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://outdoor.example/terms")))
                    }
                    .padding(horizontal = Theme.Space.md, vertical = Theme.Space.xs),
            )
            Text(
                stringResource(R.string.auth_privacy),
                color = t.primary,
                style = AppType.caption,
                modifier = Modifier
                    .clickable {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://outdoor.example/privacy")))
                    }
                    .padding(horizontal = Theme.Space.md, vertical = Theme.Space.xs),
            )
        }

        // ── Language switcher (works before login) ──
        val languages = listOf(
            "bs" to R.string.language_bosnian,
            "sr" to R.string.language_serbian,
            "en" to R.string.language_english,
        )
        // Each segment pairs a language code with its label resource; the shape index makes the
        // first and last segments take the rounded outer corners.
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            languages.forEachIndexed { index, (code, labelRes) ->
                SegmentedButton(
                    selected = appLanguage == code,
                    onClick = {
                        if (appLanguage != code) {
                            // The local copy is updated before the setting is stored, so the
                            // chosen segment is highlighted even when the context is not an
                            // Activity and nothing is recreated. Tapping the already selected
                            // language does nothing.
                            appLanguage = code
                            // The code is stored before recreate is called, so the recreated
                            // Activity can read the new value when it loads its strings. For
                            // example, going from "bs" to "sr" stores "sr" and then restarts the
                            // Activity.
                            App.instance.settings.appLanguage = code
                            (context as? Activity)?.recreate()
                        }
                    },
                    shape = SegmentedButtonDefaults.itemShape(index, languages.size),
                    colors = SegmentedButtonDefaults.colors(
                        activeContainerColor = t.primary,
                        activeContentColor = t.bg,
                        inactiveContainerColor = t.surfaceHi,
                        inactiveContentColor = t.textSecondary,
                    ),
                ) {
                    Text(stringResource(labelRes), style = AppType.caption)
                }
            }
        }

        // ── Appearance switcher (works before login) ──
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // One segment is made per AppAppearance entry, in declaration order, so adding an
            // entry adds a segment with no other change here.
            AppAppearance.entries.forEachIndexed { index, option ->
                SegmentedButton(
                    selected = appearance == option,
                    onClick = { App.instance.settings.setAppearance(option) },
                    shape = SegmentedButtonDefaults.itemShape(index, AppAppearance.entries.size),
                    colors = SegmentedButtonDefaults.colors(
                        activeContainerColor = t.primary,
                        activeContentColor = t.bg,
                        inactiveContainerColor = t.surfaceHi,
                        inactiveContentColor = t.textSecondary,
                    ),
                ) {
                    // Each appearance entry supplies its own label resource, so the labels follow
                    // the current language.
                    Text(stringResource(option.labelRes), style = AppType.caption)
                }
            }
        }

        Spacer(Modifier.height(Theme.Space.xl))
    }
}

/**
 * Draws one single-line form input in the shared style, with the label as placeholder text and a
 * leading icon. A password field masks its text unless showPassword is true, and shows a
 * visibility toggle only when a toggle callback is also given. Autocorrect and automatic
 * capitalisation are off for every field, and the caller picks the keyboard type, text by default.
 */
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    isPassword: Boolean = false,
    showPassword: Boolean = false,
    onTogglePassword: (() -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val t = Theme.colors
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, t.stroke, RoundedCornerShape(Theme.Radius.chip)),
        textStyle = AppType.body,
        placeholder = { Text(label, color = t.textTertiary) },
        leadingIcon = {
            Icon(icon, contentDescription = null, tint = t.textTertiary, modifier = Modifier.size(20.dp))
        },
        // Visibility toggle only for password fields that can switch it
        trailingIcon = if (isPassword && onTogglePassword != null) {
            {
                // The icon shows the action a tap would take: VisibilityOff while the text is
                // visible, Visibility while it is masked.
                IconButton(onClick = onTogglePassword) {
                    Icon(
                        if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = null,
                        tint = t.textTertiary,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }
        } else null,
        visualTransformation = if (isPassword && !showPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrectEnabled = false,
            keyboardType = keyboardType,
            imeAction = ImeAction.Next,
        ),
        singleLine = true,
        shape = RoundedCornerShape(Theme.Radius.chip),
        colors = TextFieldDefaults.colors(
            focusedTextColor = t.textPrimary,
            unfocusedTextColor = t.textPrimary,
            focusedContainerColor = t.surface,
            unfocusedContainerColor = t.surface,
            cursorColor = t.primary,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}
