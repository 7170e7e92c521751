/*
 * Wraps OkHttp to call a JSON HTTP API and hands each response back as text or as a decoded value.
 * Every verb helper builds a request with buildRequest, or with postMultipart's own builder for
 * file uploads, then passes it to execute. execute runs the call on the IO dispatcher and turns
 * network errors and non-success statuses into ApiException. On an auth failure it refreshes
 * tokens once through refreshTokensBlocking and replays only GET, HEAD or OPTIONS. The token store
 * and the optional merchant store are read each time a request is built, so a refresh or a
 * merchant switch applies to the next call.
 */
package tech.brarerix.merchant.core.network

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tech.brarerix.merchant.AppConfig
import tech.brarerix.merchant.core.session.ActiveMerchantStore

/**
 * The json instance ignores unknown keys and is lenient, so extra or loosely formatted fields in
 * responses do not break decoding.
 */
class ApiClient(
    private val tokenStore: TokenStore,
    private val activeMerchantStore: ActiveMerchantStore? = null,
    val json: Json = Json { ignoreUnknownKeys = true; isLenient = true },
) {
    // A single client serves every call, including the token refresh, and waits 25 seconds to
    // connect and 25 seconds to read.
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    suspend fun getRaw(
        path: String,
        auth: Boolean = true,
        query: Map<String, String> = emptyMap(),
        retryOn401: Boolean = true,
    ): String {
        val request = buildRequest(path, "GET", null, auth, query)
        return execute(request, auth, retryOn401)
    }

    suspend fun postRaw(path: String, body: String, auth: Boolean = true, retryOn401: Boolean = true): String {
        val request = buildRequest(path, "POST", body, auth)
        return execute(request, auth, retryOn401)
    }

    // Statuses in allowStatuses return their body instead of throwing, so a caller can read a 409
    // reply, for example. There is no refresh-and-retry here: a 401 throws at once unless it is
    // listed.
    suspend fun postRawAllowStatuses(
        path: String,
        body: String,
        auth: Boolean = true,
        allowStatuses: Set<Int> = emptySet(),
    ): String {
        val request = buildRequest(path, "POST", body, auth)
        return execute(request, auth, retryOn401 = false, allowStatuses = allowStatuses)
    }

    suspend fun patchRaw(path: String, body: String, auth: Boolean = true, retryOn401: Boolean = true): String {
        val request = buildRequest(path, "PATCH", body, auth)
        return execute(request, auth, retryOn401)
    }

    suspend fun putRaw(path: String, body: String, auth: Boolean = true, retryOn401: Boolean = true): String {
        val request = buildRequest(path, "PUT", body, auth)
        return execute(request, auth, retryOn401)
    }

    suspend fun deleteRaw(path: String, body: String? = null, auth: Boolean = true, retryOn401: Boolean = true): String {
        val request = buildRequest(path, "DELETE", body, auth)
        return execute(request, auth, retryOn401)
    }

    // The typed helpers use the raw methods' defaults, so they always authenticate and retry once
    // after a 401. get always authenticates because it sets no auth argument.
    suspend inline fun <reified T> get(path: String, query: Map<String, String> = emptyMap()): T =
        decodeBody(getRaw(path, query = query))

    suspend inline fun <reified T> post(path: String, body: String, auth: Boolean = true): T =
        decodeBody(postRaw(path, body, auth))

    suspend inline fun <reified T> patch(path: String, body: String, auth: Boolean = true): T =
        decodeBody(patchRaw(path, body, auth))

    suspend inline fun <reified T> put(path: String, body: String, auth: Boolean = true): T =
        decodeBody(putRaw(path, body, auth))

    // The file is added after the form fields and sent under fieldName, which is "files" by
    // default. This builds its own request rather than using buildRequest, so it takes no query
    // map. It copies the same auth, Accept, channel and idempotency headers.
    suspend fun postMultipart(
        path: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String,
        formFields: Map<String, String> = emptyMap(),
        fieldName: String = "files",
        auth: Boolean = true,
        retryOn401: Boolean = true,
    ): String {
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in formFields) {
            multipartBuilder.addFormDataPart(key, value)
        }
        multipartBuilder.addFormDataPart(
            fieldName,
            fileName,
            fileBytes.toRequestBody(mimeType.toMediaType()),
        )
        val multipart = multipartBuilder.build()
        val url = (AppConfig.apiBaseUrl + path).toHttpUrl()
        val builder = Request.Builder()
            .url(url)
            .post(multipart)
        if (auth) {
            tokenStore.accessToken()?.let { builder.header("Authorization", "Bearer $it") }
            activeMerchantStore?.merchantId()?.let { builder.header("X-Merchant-Id", it.toString()) }
        }
        builder.header("Accept", "application/json")
        builder.header("X-Client-Channel", AppConfig.clientChannel)
        builder.header("Idempotency-Key", UUID.randomUUID().toString())
        return execute(builder.build(), auth, retryOn401)
    }

    suspend inline fun <reified T> postMultipartDecoded(
        path: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String,
        formFields: Map<String, String> = emptyMap(),
        fieldName: String = "files",
    ): T = decodeBody(
        postMultipart(
            path = path,
            fileBytes = fileBytes,
            fileName = fileName,
            mimeType = mimeType,
            formFields = formFields,
            fieldName = fieldName,
        ),
    )

    // If the text parses as an envelope with success == false, this throws an ApiException with
    // code 400, whatever the HTTP status was. If the envelope has non-null data, that data is
    // returned. Otherwise, for example with a bare object or null data, the whole text is decoded
    // directly as T. Errors from that last step propagate to the caller.
    inline fun <reified T> decodeBody(text: String): T {
        runCatching { json.decodeFromString<ApiEnvelope<T>>(text) }.onSuccess { envelope ->
            if (envelope.success == false) {
                // The throw sits outside runCatching's block, so it escapes rather than being
                // swallowed as a parse failure.
                throw ApiException(400, envelope.message ?: "请求失败", body = text)
            }
            envelope.data?.let { return it }
        }
        return json.decodeFromString<T>(text)
    }

    private fun buildRequest(
        path: String,
        method: String,
        body: String?,
        auth: Boolean,
        query: Map<String, String> = emptyMap(),
    ): Request {
        // path is appended to the base URL as is, so it must start with whatever separator the
        // base URL lacks. Query pairs are URL-encoded by addQueryParameter.
        val url = (AppConfig.apiBaseUrl + path).toHttpUrl().newBuilder().apply {
            for ((key, value) in query) addQueryParameter(key, value)
        }.build()
        val builder = Request.Builder().url(url)
        // If no token is stored, the request still goes out without an Authorization header, and
        // the server's 401 then triggers the refresh path in execute.
        if (auth) {
            tokenStore.accessToken()?.let { builder.header("Authorization", "Bearer $it") }
            activeMerchantStore?.merchantId()?.let { builder.header("X-Merchant-Id", it.toString()) }
        }
        builder.header("Accept", "application/json")
        builder.header("X-Client-Channel", AppConfig.clientChannel)

        // Each non-GET request gets a fresh random Idempotency-Key. POST, PATCH and PUT send "{}"
        // when body is null, while DELETE sends no body at all.
        when (method) {
            "GET" -> builder.get()
            "POST" -> {
                builder.header("Idempotency-Key", UUID.randomUUID().toString())
                builder.post((body ?: "{}").toRequestBody(jsonMedia))
            }
            "PATCH" -> {
                builder.header("Idempotency-Key", UUID.randomUUID().toString())
                builder.patch((body ?: "{}").toRequestBody(jsonMedia))
            }
            "PUT" -> {
                builder.header("Idempotency-Key", UUID.randomUUID().toString())
                builder.put((body ?: "{}").toRequestBody(jsonMedia))
            }
            "DELETE" -> {
                builder.header("Idempotency-Key", UUID.randomUUID().toString())
                if (body != null) {
                    builder.delete(body.toRequestBody(jsonMedia))
                } else {
                    builder.delete()
                }
            }
            else -> error("unsupported $method")
        }
        return builder.build()
    }

    // The response body is read into a string before the status is checked, so error bodies are
    // available to parseError and kept on the ApiException.
    private suspend fun execute(
        request: Request,
        auth: Boolean,
        retryOn401: Boolean,
        allowStatuses: Set<Int> = emptySet(),
    ): String {
        return withContext(Dispatchers.IO) {
            val response = try {
                client.newCall(request).execute()
            } catch (error: IOException) {
                // Code 0 marks a transport failure with no HTTP status.
                throw ApiException(0, offlineMessage(error))
            }
            val text = response.body?.string().orEmpty()
            // Auth failures cover every 401 and some 403s. For example, a 403 whose body contains
            // "token_not_valid" refreshes here just like a 401.
            if (auth && retryOn401 && isJwtAuthFailure(response.code, text)) {
                response.close()
                val refreshed = refreshTokensBlocking()
                if (!refreshed) {
                    throw ApiException(401, "登录已过期，请重新登录", body = text)
                }
                // Only idempotent methods are replayed automatically after a token refresh.
                if (!isSafeHttpMethod(request.method)) {
                    throw ApiException(401, "登录已刷新，请重试操作", body = text)
                }
                // Only the Authorization header is replaced. retryOn401 = false on the nested call
                // limits each request to one refresh, so a second 401 throws instead of looping.
                val retry = request.newBuilder()
                    .header("Authorization", "Bearer ${tokenStore.accessToken()}")
                    .build()
                return@withContext execute(retry, auth = true, retryOn401 = false, allowStatuses = allowStatuses)
            }
            // The auth check is repeated here for calls that reach this point without refreshing,
            // such as auth = false or retryOn401 = false. Those still get the session-expired
            // message.
            if (!response.isSuccessful && response.code !in allowStatuses) {
                val message = if (isJwtAuthFailure(response.code, text)) {
                    "登录已过期，请重新登录"
                } else {
                    parseError(text, response.code)
                }
                throw ApiException(response.code, message, body = text)
            }
            text
        }
    }

    private fun isSafeHttpMethod(method: String): Boolean = method.equals("GET", true) ||
        method.equals("HEAD", true) ||
        method.equals("OPTIONS", true)

    // A blank 403 body is treated as a plain permission error, not a token problem.
    private fun isJwtAuthFailure(code: Int, body: String): Boolean {
        if (code == 401) return true
        if (code != 403 || body.isBlank()) return false
        return body.contains("token_not_valid") ||
            body.contains("not valid for any token type", ignoreCase = true) ||
            body.contains("此令牌对任何类型的令牌无效") ||
            body.contains("令牌无效") ||
            body.contains("令牌已过期")
    }

    // Any failure other than a network error clears the stored tokens, which forces a new login
    // instead of retrying with credentials the server rejected.
    private fun refreshTokensBlocking(): Boolean {
        // With no refresh token stored, this returns false without any network call, and execute
        // throws the session-expired 401.
        val refresh = tokenStore.refreshToken() ?: return false
        // The refresh request is sent without auth headers, carrying the refresh token in the JSON
        // body. It runs on the caller's thread, which inside execute is the IO dispatcher.
        return try {
            val request = buildRequest(
                path = "/api/v1/auth/token/refresh/",
                method = "POST",
                body = json.encodeToString(TokenRefreshBody(refresh)),
                auth = false,
            )
            val response = client.newCall(request).execute()
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                tokenStore.clear()
                return false
            }
            // The envelope form is tried first and the bare form second. If the server omits a new
            // refresh token, the old one is saved again alongside the new access token.
            val data = runCatching {
                json.decodeFromString<ApiEnvelope<TokenRefreshResponse>>(text)
            }.getOrNull()?.data
            if (data != null) {
                tokenStore.saveTokens(data.access, data.refresh ?: refresh)
                return true
            }
            val parsed = json.decodeFromString<TokenRefreshResponse>(text)
            tokenStore.saveTokens(parsed.access, parsed.refresh ?: refresh)
            true
        } catch (error: IOException) {
            throw ApiException(0, offlineMessage(error))
        } catch (_: Exception) {
            tokenStore.clear()
            false
        }
    }

    // The error message is chosen in order: a non-blank envelope message, then the first non-blank
    // of detail, message or error. The last resort is a generic text with the status, for example
    // a 502 with an HTML body ends with "(502)".
    private fun parseError(text: String, code: Int): String {
        runCatching {
            json.decodeFromString<ApiEnvelope<Unit?>>(text)
        }.onSuccess { envelope ->
            envelope.message?.takeIf { it.isNotBlank() }?.let { return it }
        }
        runCatching {
            @Serializable
            data class Err(
                val detail: String? = null,
                val message: String? = null,
                val error: String? = null,
            )

            val body = json.decodeFromString(Err.serializer(), text)
            listOfNotNull(body.detail, body.message, body.error).firstOrNull { it.isNotBlank() }?.let { return it }
        }
        return "请求失败 ($code)"
    }

    // Host and connection failures share one message. Timeouts get their own message, and any
    // other IOException shows its own message or a generic network error.
    private fun offlineMessage(error: IOException): String = when (error) {
        is UnknownHostException, is ConnectException -> "网络不可用"
        is SocketTimeoutException -> "请求超时"
        else -> error.message ?: "网络错误"
    }
}
