/*
 * Renders the merchant sign-in screen and runs two login paths: phone number plus SMS code, and
 * WeChat authorization with an optional second round that binds a phone. All state lives in
 * remembered Compose variables inside LoginScreen. The shared sending and weChatBusy flags keep
 * one path's controls disabled while the other path has a request in flight. Every network call
 * runs in the composition's coroutine scope, and any failure message goes to a single error slot
 * shown under the form. Both paths end in completeLogin, which stores the tokens, refreshes access
 * data and only then calls onLoggedIn.
 */
package tech.brarerix.merchant.feature.auth

import android.app.Activity
import android.content.Context
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.AppConfig
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.models.WeChatLoginNeedsPhoneException
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.TokenStore
import tech.brarerix.merchant.core.wechat.WeChatAuthBridge
import tech.brarerix.merchant.core.wechat.WeChatAuthOutcome
import tech.brarerix.merchant.ui.theme.MerchantBrand

/**
 * Palette shared by the screen and its private helpers. Brand comes from the theme; the others are
 * fixed colors for the field label, an orb, the WeChat button shadow and the background gradient.
 */
private val Brand = MerchantBrand.Primary
private val BrandDark = Color(0xFF163F33)
private val Gold = Color(0xFFFAB005)
private val WeChatGreen = Color(0xFF07C160)
private val Bg = Color(0xFFF5F7FA)

/**
 * The caller passes in the API, token store and access repository. Its only output is the
 * onLoggedIn callback, which fires after the tokens are saved and the access data has been
 * refreshed.
 */
@Composable
fun LoginScreen(
    api: MerchantConsoleApi,
    tokenStore: TokenStore,
    accessRepository: AccessRepository,
    onLoggedIn: () -> Unit,
) {
    // Phone never holds more than 11 digits and code never more than 6, because each field's
    // onValueChange strips non-digits and truncates before storing.
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // sending covers both the send-code request and the phone login; weChatBusy covers the WeChat
    // flow. Every action checks both flags, so only one request runs at a time.
    var sending by remember { mutableStateOf(false) }
    var weChatBusy by remember { mutableStateOf(false) }
    // Set when the server answers a WeChat login with WeChatLoginNeedsPhoneException. While it is
    // true, the next WeChat attempt also submits the phone and code fields.
    var weChatNeedBind by remember { mutableStateOf(false) }
    // One error slot serves all paths. Each request clears it first, so an old message never stays
    // beside a new attempt.
    var error by remember { mutableStateOf<String?>(null) }
    // Coroutines launched in this scope are tied to this composition and are cancelled when
    // LoginScreen leaves it.
    val scope = rememberCoroutineScope()
    // Read here because the WeChat bridge needs an Activity. The cast is checked only when the
    // icon is tapped.
    val context = LocalContext.current

    val glassShape = RoundedCornerShape(28.dp)
    val scrollState = rememberScrollState()

    // The atmosphere is drawn first, so it sits behind the scrolling form.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        MerchantLoginAtmosphere()
        // Vertical scrolling keeps the form reachable when the screen or the open keyboard leaves
        // less height than the content needs.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 22.dp)
                .padding(top = 48.dp, bottom = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.login_title),
                color = Brand,
                textAlign = TextAlign.Center,
                style = androidx.compose.material3.MaterialTheme.typography.headlineLarge.copy(
                    fontWeight = FontWeight.Bold,
                ),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "MURASIM Merchant",
                color = Brand.copy(alpha = 0.85f),
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(28.dp))

            // Modifier order matters here. Shadow comes before clip so the shadow is not cut away.
            // Clip comes before background and border so both follow the rounded corners. The last
            // padding applies inside the border. widthIn before fillMaxWidth caps the card at 440
            // dp on wide screens.
            Column(
                Modifier
                    .widthIn(max = 440.dp)
                    .fillMaxWidth()
                    .shadow(
                        elevation = 18.dp,
                        shape = glassShape,
                        ambientColor = Brand.copy(alpha = 0.14f),
                    )
                    .clip(glassShape)
                    .background(
                        Brush.linearGradient(
                            colors = listOf(
                                Color.White.copy(alpha = 0.72f),
                                Color.White.copy(alpha = 0.42f),
                            ),
                        ),
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color.White.copy(alpha = 0.75f),
                                Brand.copy(alpha = 0.18f),
                            ),
                        ),
                        shape = glassShape,
                    )
                    .padding(horizontal = 18.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Example: typing or pasting "12 34-567 890 12" keeps only the digits,
                // 123456789012, and then truncates them to the first 11, 12345678901.
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it.filter { c -> c.isDigit() }.take(11) },
                    label = { Text(stringResource(R.string.login_phone_hint)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White.copy(alpha = 0.48f),
                        unfocusedContainerColor = Color.White.copy(alpha = 0.32f),
                        focusedBorderColor = Brand.copy(alpha = 0.55f),
                        unfocusedBorderColor = Color.Black.copy(alpha = 0.10f),
                        cursorColor = Brand,
                        focusedLabelColor = BrandDark,
                    ),
                )
                // Uses the same digit filtering, capped at 6. Its colors come from
                // merchantFieldColors, which holds the same values the phone field sets inline.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.filter { c -> c.isDigit() }.take(6) },
                    label = { Text(stringResource(R.string.login_code_hint)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(16.dp),
                    colors = merchantFieldColors(),
                )

                // Requests an SMS code. Because phone is capped at 11 digits, the length check
                // enables this button only for a full 11-digit number.
                TextButton(
                    onClick = {
                        scope.launch {
                            sending = true
                            error = null
                            // runCatching turns a thrown API error into its message in the error
                            // slot. A throwable with no message leaves error null, so nothing is
                            // shown.
                            runCatching { api.sendMobileCode(phone) }
                                .onFailure { error = it.message }
                            // This line runs on success and on failure alike, so the buttons
                            // become enabled again either way.
                            sending = false
                        }
                    },
                    enabled = !sending && !weChatBusy && phone.length >= 11,
                    modifier = Modifier.align(Alignment.End),
                ) {
                    Text(stringResource(R.string.login_send_code))
                }

                // This extra hint appears only when AppConfig is set to use fixture data.
                if (AppConfig.useFixtureData) {
                    Text(
                        stringResource(R.string.login_fixture_hint),
                        style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    )
                }

                // Enabled for an 11-digit phone and a code of 4 to 6 digits, since the code field
                // caps input at 6.
                Button(
                    onClick = {
                        scope.launch {
                            sending = true
                            error = null
                            // On success, completeLogin saves the tokens and starts a separate
                            // coroutine for the access refresh. So sending drops back to false
                            // before onLoggedIn runs.
                            runCatching { api.loginWithMobile(phone, code) }
                                .onSuccess { tokens ->
                                    completeLogin(
                                        tokenStore, scope, accessRepository, onLoggedIn,
                                        tokens.access, tokens.refresh,
                                    )
                                }
                                .onFailure { error = it.message }
                            sending = false
                        }
                    },
                    enabled = !sending && !weChatBusy && phone.length >= 11 && code.length >= 4,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Brand,
                        disabledContainerColor = Brand.copy(alpha = 0.45f),
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 8.dp,
                    ),
                ) {
                    // The label switches whenever sending is true, which also happens during a
                    // send-code request.
                    Text(
                        if (sending) stringResource(R.string.login_logging_in)
                        else stringResource(R.string.login_submit),
                        style = androidx.compose.material3.MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Medium,
                        ),
                    )
                }

                // Shown at the bottom of the card only while a message is present.
                error?.let {
                    Text(
                        it,
                        color = androidx.compose.material3.MaterialTheme.colorScheme.error,
                        style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                    )
                }
            }

            Spacer(Modifier.height(30.dp))
            OtherLoginDivider()
            Spacer(Modifier.height(18.dp))

            // Recomputed on each recomposition, so the WeChat button is disabled while either
            // login path is running.
            val weChatBlocked = sending || weChatBusy
            // Shadow comes before clip, as on the card. The semantics block gives the icon an
            // accessibility label, because the Image below sets its contentDescription to null.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .shadow(
                        elevation = 12.dp,
                        shape = CircleShape,
                        ambientColor = WeChatGreen.copy(alpha = 0.35f),
                    )
                    .clip(CircleShape)
                    .semantics {
                        contentDescription = "微信登录"
                    }
                    .clickable(enabled = !weChatBlocked) {
                        // Two-step flow. The first tap sends only the WeChat code. If the server
                        // asks for a phone, the user fills in the phone and SMS code fields and
                        // taps again. That second tap runs a fresh authorization and sends the new
                        // code together with the phone and SMS code.
                        scope.launch {
                            weChatBusy = true
                            error = null
                            // A blank app id ends the attempt before any SDK call. weChatBusy is
                            // reset so the button can be tapped again.
                            val appId = AppConfig.wechatAppId
                            if (appId.isBlank()) {
                                error = "微信登录未配置"
                                weChatBusy = false
                                return@launch
                            }
                            // If the composition's context is not an Activity, the attempt stops
                            // with an error message and weChatBusy is reset.
                            val activity = context as? Activity
                            if (activity == null) {
                                error = "无法调起微信"
                                weChatBusy = false
                                return@launch
                            }
                            // Every outcome except SUCCESS resets weChatBusy and returns on its
                            // own. SUCCESS falls through to the reset after the when block.
                            when (WeChatAuthBridge.requestWeChatAuth(activity, appId)) {
                                WeChatAuthOutcome.SUCCESS -> {
                                    // After SUCCESS the bridge exposes the authorization code
                                    // through lastAuthCode; a null value is passed on as an empty
                                    // string.
                                    val wechatCode = WeChatAuthBridge.lastAuthCode.orEmpty()
                                    runCatching {
                                        // Phone and SMS code are only sent once the server asked to bind a phone
                                        val tokens = api.loginWithWeChat(
                                            wechatCode,
                                            if (weChatNeedBind) phone.trim() else null,
                                            if (weChatNeedBind) code.trim() else null,
                                        )
                                        // Cleared only after the call returns tokens, so a failed
                                        // bind attempt keeps the phone and code fields in play for
                                        // the next tap.
                                        weChatNeedBind = false
                                        completeLogin(
                                            tokenStore, scope, accessRepository, onLoggedIn,
                                            tokens.access, tokens.refresh,
                                        )
                                    }.onFailure { e ->
                                        if (e is WeChatLoginNeedsPhoneException) {
                                            // The server's message is shown in the error slot, and
                                            // the binding hint below the icon appears as well.
                                            weChatNeedBind = true
                                            error = e.message
                                        } else {
                                            // Uses a fixed fallback message when the exception
                                            // carries none.
                                            error = e.message ?: "微信登录失败"
                                        }
                                    }
                                }
                                WeChatAuthOutcome.CANCELLED -> {
                                    weChatBusy = false
                                    return@launch
                                }
                                WeChatAuthOutcome.SDK_UNAVAILABLE -> {
                                    error = "请先安装微信"
                                    weChatBusy = false
                                    return@launch
                                }
                                WeChatAuthOutcome.FAILED -> {
                                    error = "微信授权失败"
                                    weChatBusy = false
                                    return@launch
                                }
                            }
                            // Reached only from the SUCCESS branch, whether the server call worked
                            // or failed.
                            weChatBusy = false
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // While a WeChat attempt runs, a green fill with a white spinner replaces the
                // brand icon.
                if (weChatBusy) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(WeChatGreen),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                    }
                } else {
                    Image(
                        painter = painterResource(R.drawable.ic_wechat_brand),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }

            // Hint text shown while a phone binding is pending. It stays until a bound login
            // succeeds and clears weChatNeedBind.
            if (weChatNeedBind) {
                Spacer(Modifier.height(8.dp))
                Text(
                    "验证手机后点上方微信图标继续",
                    color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Draws a full-screen diagonal gradient with three blurred circles that drift as breathe moves
 * between 0 and 1.
 */
@Composable
private fun MerchantLoginAtmosphere() {
    val t = rememberInfiniteTransition(label = "merchantLoginOrb")
    // A 6200 ms tween with Reverse repeat, so breathe goes from 0 to 1 and back in 12.4 s, easing
    // at both ends.
    val breathe by t.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(6200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breathe",
    )
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFE8F2F0),
                        Bg,
                        Color(0xFFF8F4E8).copy(alpha = 0.9f),
                    ),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The first orb is anchored top-start. At breathe 0 its offset is (-70, -180) dp and at 1
        // it is (-40, -210) dp, so it slides right and up and sits partly off screen.
        Box(
            Modifier
                .size(300.dp)
                .offset(
                    x = (-70 + breathe * 30).dp,
                    y = (-180 - breathe * 30).dp,
                )
                .blur(10.dp)
                .background(Brand.copy(alpha = 0.28f), CircleShape),
        )
        // The top-end orb's offset runs from (20, -20) dp to (-10, -40) dp. It moves left and up
        // while the first orb moves right.
        Box(
            Modifier
                .size(240.dp)
                .align(Alignment.TopEnd)
                .offset(
                    x = (20 - breathe * 30).dp,
                    y = (-20 - breathe * 20).dp,
                )
                .blur(52.dp)
                .background(Gold.copy(alpha = 0.22f), CircleShape),
        )
        // The bottom-centre orb's offset runs from (10, 40) dp to (40, 20) dp. It has the largest
        // blur and the lowest alpha of the three.
        Box(
            Modifier
                .size(280.dp)
                .align(Alignment.BottomCenter)
                .offset(
                    x = (10 + breathe * 30).dp,
                    y = (40 - breathe * 20).dp,
                )
                .blur(64.dp)
                .background(Brand.copy(alpha = 0.16f), CircleShape),
        )
    }
}

/**
 * Draws a horizontal rule split by a label. Both lines take weight 1f so the label stays centered,
 * and each gradient fades out toward its outer end.
 */
@Composable
private fun OtherLoginDivider() {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Gray.copy(alpha = 0.28f),
                        ),
                    ),
                ),
        )
        Text(
            "其他登录方式",
            modifier = Modifier.padding(horizontal = 12.dp),
            color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
            style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
        )
        Box(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Gray.copy(alpha = 0.28f),
                            Color.Transparent,
                        ),
                    ),
                ),
        )
    }
}

/**
 * Returns a TextFieldColors from the Material outlined-field defaults each time it is called. It
 * must be called from composable code because OutlinedTextFieldDefaults.colors is composable.
 */
@Composable
private fun merchantFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = Color.White.copy(alpha = 0.48f),
    unfocusedContainerColor = Color.White.copy(alpha = 0.32f),
    focusedBorderColor = Brand.copy(alpha = 0.55f),
    unfocusedBorderColor = Color.Black.copy(alpha = 0.10f),
    cursorColor = Brand,
    focusedLabelColor = BrandDark,
)

/**
 * Shared ending of both login paths. The steps run in a fixed order: save the tokens, refresh
 * access, then call onLoggedIn.
 */
internal fun completeLogin(
    tokenStore: TokenStore,
    scope: CoroutineScope,
    accessRepository: AccessRepository,
    onLoggedIn: () -> Unit,
    access: String,
    refresh: String,
) {
    // Runs on the calling thread, before the coroutine below starts.
    tokenStore.saveTokens(access, refresh)
    // Launched in the passed scope. If refresh throws, the exception leaves this coroutine and
    // onLoggedIn is not called.
    scope.launch {
        accessRepository.refresh()
        onLoggedIn()
    }
}
