/*
 * Wraps the cloud REST and lambda endpoints in RxJava Singles and manages two kinds of OAuth
 * credentials: an app-level client-credentials token and a user token. setup() builds the
 * user-agent string and two instances that differ only in their base and lambda URLs. Most API
 * methods go through handleRequest. It asks fetchClientRetrofit, fetchUserRetrofit or
 * fetchLambdaRetrofit for a Retrofit that carries the current token, runs the call, and on an HTTP
 * 401 runs the matching login Single once and retries. Tokens live in tokenStore. initClient or
 * initUserRetrofits rebuilds the Retrofits whenever a new token arrives, because each Retrofit
 * bakes its token into an interceptor. login, createToken, authWechat and loginWithToken install
 * user tokens, while downloadFile uses its own Retrofit with no token.
 */
package app.cloud

import android.annotation.SuppressLint
import android.os.Build
import app.api.AppVersionApi
import app.api.DeviceApi
import app.api.MessageApi
import app.api.InvitationApi
import app.api.MapApi
import app.api.ScheduledTaskApi
import app.api.SupplyApi
import app.api.TaskApi
import app.api.TrialApi
import app.api.UserApi
import app.api.VerificationApi
import app.error.ApiException
import app.error.InvalidAuthInfoException
import com.dorrinia.android.common_models.moshi.DeviceInvitationMoshi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.DeviceTask
import com.dorrinia.android.common_models.moshi.DeviceTaskStatus
import com.dorrinia.android.common_models.moshi.DrawingImageMoshi
import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import com.dorrinia.android.common_models.moshi.MapMoshi
import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import com.dorrinia.android.common_models.moshi.MobileAppVersionMoshi
import com.dorrinia.android.common_models.moshi.NotificationAppInfoMoshi
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import com.dorrinia.android.common_models.moshi.SupplyStatMoshi
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import com.dorrinia.android.common_models.moshi.SweepTotalMoshi
import com.dorrinia.android.common_models.moshi.TaskMoshi
import com.dorrinia.android.common_models.moshi.TrialDeviceConfigMoshi
import com.dorrinia.android.common_models.moshi.TrialDeviceMoshi
import com.dorrinia.android.common_models.moshi.TrialDeviceStatusMoshi
import com.dorrinia.android.common_models.moshi.UserMoshi
import com.dorrinia.android.common_models.moshi.UserPropertiesMoshi
import com.dorrinia.android.common_models.moshi.VoiceMoshi
import com.dorrinia.android.common_models.moshi.WechatOAuthMoshi
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the only instances are the two that setup() creates; appKey and
 * appSecret are used only to build oauthService.
 */
class CloudClient private constructor(
    private val baseUrl: String,
    private val lambdaUrl: String,
    appKey: String,
    appSecret: String) {

    companion object {
        /**
         * Both instances are lateinit, so reading either one before setup() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: CloudClient
            private set
        lateinit var euInstance: CloudClient
            private set
        /**
         * Must run before either instance is read: it stores the user agent first because each
         * CloudClient constructor hands UserAgentHolder.userAgent to its OAuthClient. Calling it
         * again replaces both instances with fresh ones that hold no tokens.
         */
        fun setup(name: String, version: String,
                 appKey: String, appSecret: String) {
            // With name "Demo" and version "1.0" on Android 13 in an en-US locale, this reads
            // "Demo/1.0 Android/13 Phone/<brand>-<model> Lang/en Region/US".
            val ua = name + "/" + version +
                    " Android/" + Build.VERSION.RELEASE +
                    " Phone/" + Build.BRAND + "-" + Build.MODEL +
                    " Lang/" + Locale.getDefault().language +
                    " Region/" + Locale.getDefault().country
            // Set before either CloudClient is built; the constructors read it when they create
            // their OAuthClient.
            UserAgentHolder.userAgent = ua
            // Each URL may be overridden by a system property, e.g. to point runs at a local server.
            instance = CloudClient(System.getProperty("taldabex.cloud.primary", "https://cloud.vendor-one.example/"),
                System.getProperty("taldabex.lambda.primary", "https://lambda-jp.vendor-two.example"), appKey, appSecret)
            // The EU instance gets its own OAuthClient and TokenHolder, so logging in on one
            // instance leaves the other without a token.
            euInstance = CloudClient(System.getProperty("taldabex.cloud.eu", "https://cloud.vendor-two.example/"),
                System.getProperty("taldabex.lambda.eu", "https://lambda-eu.vendor-two.example"), appKey, appSecret)
        }

        /**
         * Exposes the private initClient so a caller can install a client-credentials token it
         * already holds; a false result means the Retrofit could not be built, but the token is
         * stored anyway.
         */
        fun initClientWith(client: CloudClient, oauthInfo: OAuthMoshi): Boolean = client.initClient(oauthInfo)

        /**
         * Exposes the private initUserRetrofits for a user token obtained elsewhere; its refresh
         * token, when present, also becomes the label used for later re-logins.
         */
        fun initUserRetrofitsWith(client: CloudClient, oauthInfo: OAuthMoshi): Boolean =
            client.initUserRetrofits(oauthInfo)
    }
    /**
     * Receives the user agent as a plain string at construction, so it does not pick up later
     * changes to UserAgentHolder.
     */
    private val oauthService = OAuthClient(baseUrl, appKey, appSecret, UserAgentHolder.userAgent)
    /**
     * primaryToken holds the client-credentials token, fallbackToken the user token, and label the
     * token that fetchUserRetrofit and requestOAuthByRefreshToken log in with again.
     */
    private val tokenStore = TokenHolder()

    /**
     * Each Retrofit is null until its token is installed, and it is replaced, not patched, when a
     * new token arrives.
     */
    private var clientRetrofit: Retrofit? = null
    private var userRetrofit: Retrofit? = null
    private var lambdaRetrofit: Retrofit? = null
    /**
     * Held weakly so a pending download does not keep the listener alive; downloadFile overwrites
     * it on every call.
     */
    private var progressListener: WeakReference<ProgressListener>? = null

    /**
     * Revokes the user token, if one is stored
     */
    @SuppressLint("CheckResult")
    fun refreshOAuth(): Single<Unit> {
        // Completes at once when no user token is stored. Otherwise it logs that token out and
        // completes when the server answers, with HTTP errors mapped through apiError. Nothing
        // here changes tokenStore.
        return Single.create<Unit> {
            if (tokenStore.fallbackToken == null) {
                it.onSuccess(Unit)
            } else {
                // invalidate token
                oauthService.logout(tokenStore.fallbackToken!!.accessToken)
                    .subscribeOn(Schedulers.io())
                    .subscribe (
                        { _ -> // on success
                            it.onSuccess(Unit)
                        },
                        // on error
                        { t ->
                            it.onError(apiError(t))
                        })
            }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Lock: instance
     */
    @Synchronized
    private fun fetchClientRetrofit(): Single<Retrofit> {
        // Returns the cached client Retrofit while the client token is present and unexpired. When
        // the token is missing or expired it runs requestOAuth, whose success has already rebuilt
        // clientRetrofit through initClient, so the map can read it. The lock only covers choosing
        // which Single to return, not the network login it starts.
        val oauthInfo = tokenStore.primaryToken
        if (oauthInfo != null && !oauthInfo.isExpired()) {
            if (clientRetrofit != null) {
                return Single.just(clientRetrofit!!)
            }
        }
        return if (oauthInfo == null || oauthInfo.isExpired()) {
            requestOAuth().map { clientRetrofit!! }
        } else {
            Single.error(InvalidAuthInfoException())
        }
    }

    /**
     * The interceptor captures oauthInfo when the Retrofit is built, which is why a new token
     * needs a new Retrofit rather than only an update to tokenStore.
     */
    private fun buildRetrofit(url: String, oauthInfo: OAuthMoshi): Retrofit {
        val builder = OkHttpClient.Builder()
            .addInterceptor {
                // Prefers the user agent from setup(). If that is null it falls back to the
                // request's own header, and the !! two lines down throws when neither exists.
                val ua = UserAgentHolder.userAgent ?: it.request().header("User-Agent")
                // addHeader appends Authorization, for example "Bearer abc123" when tokenType is
                // "Bearer", while header replaces any User-Agent. FORCE_NETWORK together with the
                // null cache keeps responses from being served from a local cache.
                val request = it.request().newBuilder()
                    .addHeader("Authorization", oauthInfo.tokenType + " " + oauthInfo.accessToken)
                    .header("User-Agent", ua!!)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                    .build()
                it.proceed(request)
            }
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .cache(null)
        // Runs on the builder before build(), so whatever it adds becomes part of the client
        // below.
        LoggingConfigurer.enableBodyLogging(builder)

        // Moshi converts the bodies, and the RxJava2 adapter lets the API interfaces return
        // Single.
        return Retrofit.Builder()
            .client(builder.build())
            .baseUrl(url)
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Lock: instance
     */
    @Synchronized
    private fun initClient(oauthInfo: OAuthMoshi): Boolean {
        // The token is stored before the Retrofit is built, so a false result still leaves the new
        // token in tokenStore while clientRetrofit keeps its previous value.
        tokenStore.primaryToken = oauthInfo
        try {
            clientRetrofit = buildRetrofit(baseUrl, oauthInfo)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * Lock: instance
     */
    @Synchronized
    private fun initUserRetrofits(oauthInfo: OAuthMoshi): Boolean {
        // Stored before the builds, so a false result still leaves this token as the user token.
        tokenStore.fallbackToken = oauthInfo
        // setup label if available
        val refreshToken = oauthInfo.refreshToken
        // A token without a refresh token keeps the previous label, so the next re-login still
        // uses that older value.
        if (refreshToken != null) {
            tokenStore.label = refreshToken
        }
        try {
            // user token
            userRetrofit = buildRetrofit(baseUrl, oauthInfo)
            // Both user-side Retrofits carry the same token; only the base URL differs.
            lambdaRetrofit = buildRetrofit(lambdaUrl, oauthInfo)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * Runs request once and, only on an HTTP 401, subscribes to oauth and then calls request
     * again. If the login or the retried request fails, the error is passed on through apiError
     * with no further retry. request is a lambda so that the retry calls fetch*Retrofit afresh and
     * picks up the Retrofit the login rebuilt. Example: a 401 from getDevice triggers
     * requestOAuthByRefreshToken, which rebuilds userRetrofit, and the second getDevice then runs
     * with the new token. Callers build the oauth Single before any request runs.
     */
    @SuppressLint("CheckResult")
    private fun <T : Any, K> handleRequest(request: () -> Single<T>,
                                     oauth: Single<K>): Single<T> {
        // authenticates again, then retries the request
        val refreshHandler: (SingleEmitter<T>) -> Unit = { emitter ->
            oauth.subscribe({
                // A fresh request() call, not the earlier Single, so it goes through
                // fetch*Retrofit again with the updated token.
                request().subscribe({
                    emitter.onSuccess(it)
                }, { t2 ->
                    emitter.onError(apiError(t2))
                })
            }, { t2 ->
                emitter.onError(apiError(t2))
            })
        }
        // Single.create defers all work until the caller subscribes, and each subscription runs
        // the request again.
        return Single.create<T> { emitter ->
            request().subscribe({ resp ->
                emitter.onSuccess(resp)
            }, { t: Throwable ->
                if (t is HttpException && t.code() == 401) {
                    refreshHandler(emitter)
                } else {
                    // Any other error, including a non-HTTP one, fails at once; HttpExceptions are
                    // wrapped as ApiException on the way out.
                    emitter.onError(apiError(t))
                }
            })
        }
    }

    /**
     * A failed HTTP call reaches the callers as ApiException, which reads the error body once.
     */
    private fun apiError(t: Throwable): Throwable =
        if (t is HttpException && t !is ApiException) ApiException(t) else t

    /**
     * Get OAuth token
     * Lock: instance
     */
    @SuppressLint("CheckResult")
    @Synchronized
    private fun requestOAuth(): Single<OAuthMoshi> {
        // The lock is held only while this Single is made. The login itself runs on subscription,
        // and initClient takes the lock again when the token arrives. A Retrofit build failure is
        // reported as NullPointerException. Login errors are passed on unwrapped, and
        // handleRequest wraps them through apiError.
        return Single.create<OAuthMoshi> { emitter ->
            oauthService.loginClientCredentials()
                .subscribe({ oauth ->
                    if (initClient(oauth)) {
                        emitter.onSuccess(oauth)
                    } else {
                        emitter.onError(NullPointerException("Unable to create retrofit"))
                    }
                }, { t ->
                    emitter.onError(t)
                })
        }
    }

    /**
     * Lock: instance
     */
    @SuppressLint("CheckResult")
    @Synchronized
    private fun requestOAuthByRefreshToken(): Single<OAuthMoshi> {
        // label is read here, when the Single is made; handleRequest callers make it before their
        // request runs, so a label set later is not seen by this Single.
        val refreshToken = tokenStore.label
        return if (refreshToken == null) {
            Single.error(InvalidAuthInfoException())
        } else {
            // The token obtained from the label replaces the user token and both user Retrofits
            // before it is emitted.
            Single.create<OAuthMoshi> { emitter ->
                oauthService.getToken(refreshToken)
                    .subscribe({ oauth ->
                        if (initUserRetrofits(oauth)) {
                            emitter.onSuccess(oauth)
                        } else {
                            emitter.onError(NullPointerException("Unable to create retrofit"))
                        }
                    }, { t ->
                        emitter.onError(t)
                    })
            }
        }
    }

    /**
     * Lock: instance
     */
    @Synchronized
    private fun fetchUserRetrofit(): Single<Retrofit> {
        // Has three outcomes. With no usable user token but a stored label, it logs in again with
        // that label. With an unexpired token and a built userRetrofit, it returns the cached one.
        // Otherwise it fails with InvalidAuthInfoException. Example: an expired token and the
        // label "abc" lead to loginWithToken("abc"), and the map returns userRetrofit rebuilt from
        // the new token.
        val oauthInfo = tokenStore.fallbackToken
        val testToken = tokenStore.label
        return if ((oauthInfo == null || oauthInfo.isExpired()) && testToken != null) {
            // no fallback and has test token, get with label
            loginWithToken(testToken).map {
                // Builds the user Retrofits from the returned token before userRetrofit is read,
                // so the !! below has a value.
                if (!initUserRetrofits(it)) {
                    throw NullPointerException("Unable to create retrofit")
                }
                userRetrofit!!
            }
        } else if (oauthInfo != null && !oauthInfo.isExpired() && userRetrofit != null) {
            // has fallback, return configured retrofit
            Single.just(userRetrofit!!)
        } else {
            Single.error(InvalidAuthInfoException())
        }
    }

    /**
     * Lock: instance
     */
    @Synchronized
    private fun fetchLambdaRetrofit(): Single<Retrofit> {
        // Follows the same token rules as fetchUserRetrofit but returns the Retrofit aimed at
        // lambdaUrl.
        val oauthInfo = tokenStore.fallbackToken
        val testToken = tokenStore.label
        return if ((oauthInfo == null || oauthInfo.isExpired()) && testToken != null) {
            // no fallback and has test token, get with label
            loginWithToken(testToken).map {
                if (!initUserRetrofits(it)) {
                    throw NullPointerException("Unable to create retrofit")
                }
                lambdaRetrofit!!
            }
        } else if (oauthInfo != null && !oauthInfo.isExpired() && lambdaRetrofit != null) {
            // has fallback, return configured retrofit
            Single.just(lambdaRetrofit!!)
        } else {
            Single.error(InvalidAuthInfoException())
        }
    }

    /* APIs */
    fun getAppVersion(appname: String): Single<MobileAppVersionMoshi> {
        // Calls on the client Retrofit use requestOAuth for 401 recovery, and calls on the user
        // Retrofit use requestOAuthByRefreshToken; the methods below follow one of these two
        // patterns.
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(AppVersionApi::class.java).getLatestMobileApp(appname)
            }
        }, requestOAuth()).subscribeOn(Schedulers.io())
    }

    /**
     * Needs a user token: fetchUserRetrofit fails with InvalidAuthInfoException when there is
     * neither an unexpired user token nor a label.
     */
    fun deleteDevice(deviceId: String): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TrialApi::class.java)
                    .cancelTrialShare(deviceId)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun unshareDevice(deviceId: String, userId: String): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .removeDeviceUser(deviceId, userId)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun deleteBroadcastMessage(msg: MessageDeleteMoshi): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .deleteBroadcastMessages(msg)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun deleteDeviceMessage(msg: MessageDeleteMoshi): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .deleteDeviceMessages(msg)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    /**
     * Makes two calls in sequence. The current user is fetched first, then its userId, which must
     * be non-null, is deleted. A 401 in either step reruns the whole pair after the refresh login.
     */
    fun deleteAccount(): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(UserApi::class.java).getCurrentUser()
            }.flatMap { user ->
                fetchUserRetrofit().flatMap { it.create(UserApi::class.java).deleteUser(user.userId!!) }
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun markMessageReadStatus(data: MessageReadMoshi): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .markDeviceMessagesRead(data)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun updateNotificationSettings(userId: String, appInfo: NotificationAppInfoMoshi): Single<ResponseBody> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .deleteNotificationAppInfo(userId, appInfo)
            }
        }, requestOAuth()).subscribeOn(Schedulers.io())
    }

    /**
     * Runs on the client token, so no user login is needed before sending or checking a code.
     */
    fun sendSmsCode(phone: String): Single<ResponseBody> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(VerificationApi::class.java)
                    .sendSms(phone)
            }
        }, requestOAuth()).subscribeOn(Schedulers.io())
    }

    fun verifySmsCode(phone: String, pin: String): Single<ResponseBody> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(VerificationApi::class.java)
                    .checkPin(phone, pin)
            }
        }, requestOAuth()).subscribeOn(Schedulers.io())
    }

    fun resetDevice(deviceId: String): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TrialApi::class.java)
                    .startTrial(deviceId)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun createScheduledTask(deviceId: String, scheduledTask: ScheduledTaskMoshi)
            : Single<ScheduledTaskMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(ScheduledTaskApi::class.java)
                    .createScheduledTask(deviceId, scheduledTask)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun getSweepTotal(deviceId: String): Single<SweepTotalMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TaskApi::class.java)
                    .getSweepTotal(deviceId)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    /**
     * status may be null and is handed to getInvitations as given.
     */
    fun listInvitations(status: InvitationStatus?): Single<DeviceInvitationMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(InvitationApi::class.java)
                    .getInvitations(status)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun getUser(userId: String): Single<UserMoshi> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .getUser(userId)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    fun shareDevice(deviceId: String, userId: String): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(InvitationApi::class.java)
                    .updateInvitation(deviceId, userId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun updateDeviceProperties(deviceId: String, properties: DeviceMoshi): Single<DeviceMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .updateDeviceProperties(deviceId, properties)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun deleteScheduledTask(deviceId: String, taskId: String): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(ScheduledTaskApi::class.java)
                    .deleteScheduledTask(deviceId, taskId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Logs a user in through the client Retrofit and installs the returned token as the user token
     * before emitting it, so user calls made after this Single succeeds use that token. A build
     * failure surfaces as NullPointerException, which handleRequest passes on.
     */
    fun createToken(user: UserMoshi): Single<OAuthMoshi> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .login(user)
            }.map { item ->
                if (!initUserRetrofits(item)) {
                    throw NullPointerException("Unable to create retrofit")
                }
                item
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Bypasses handleRequest, so there is no 401 retry. The result is emitted even when it is
     * invalid or converts to no OAuthMoshi; only a valid item that converts installs the user
     * token.
     */
    fun authWechat(code: String): Single<WechatOAuthMoshi> {
        return oauthService.loginWechat(code)
            .map { item: WechatOAuthMoshi ->
                if (item.isValid) {
                    val oauthMoshi = item.toOAuthMoshi()
                    if (oauthMoshi != null && !initUserRetrofits(oauthMoshi)) {
                        throw NullPointerException("Unable to create retrofit")
                    }
                }
                item
            }
            .onErrorResumeNext { t: Throwable -> Single.error(apiError(t)) }
            .subscribeOn(Schedulers.io())
    }

    fun updateDevice(deviceId: String, device: DeviceMoshi)
        : Single<DeviceMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .updateDevice(deviceId, device)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun getDeviceProperty(deviceId: String): Single<DeviceMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .getDeviceProperties(deviceId)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun deleteDeviceProperty(deviceId: String, propertyKey: String)
        : Single<DeviceMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .deleteDeviceProperty(deviceId, propertyKey)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun getCurrentUser(): Single<UserMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .getCurrentUser()
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    /**
     * Uses the lambda Retrofit; its 401 recovery still refreshes through the label, which rebuilds
     * the lambda Retrofit as well.
     */
    fun getUserProperties(): Single<UserPropertiesMoshi> {
        return handleRequest({
            fetchLambdaRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .getUserProperties()
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    /**
     * Also bypasses handleRequest. Errors are mapped through apiError, and a successful token,
     * with its refresh token as the new label, is installed before it is emitted.
     */
    fun login(username: String, password: String): Single<OAuthMoshi> {
        return oauthService.loginPassword(username, password)
            .map { item: OAuthMoshi ->
                if (!initUserRetrofits(item)) {
                    throw NullPointerException("Unable to create retrofit")
                }
                item
            }
            .onErrorResumeNext { t: Throwable -> Single.error(apiError(t)) }
            .subscribeOn(Schedulers.io())
    }

    fun rejectDeviceSharingInvitation(deviceId: String, userId: String): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(InvitationApi::class.java)
                    .deleteInvitation(deviceId, userId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun listVoices(modelId: Int, manufacturer: Int): Single<PageMoshi<VoiceMoshi>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .getAvailableVoiceList(modelId, manufacturer)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Runs on the client token and always sends true as the fourth argument.
     */
    fun invokeFunction(account: String, func: String, lang: String): Single<ResponseBody> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(VerificationApi::class.java)
                    .sendEmail(account, func, lang, true)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    /**
     * All four filters are nullable and handed to getDevices as given.
     */
    fun listDevices(account: String?, order: String?,
                    page: Int?, size: Int?): Single<PageMoshi<DeviceMoshi>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .getDevices(account, order, page, size)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun listFirmware(deviceId: String)
        :Single<List<FirmwareMoshi>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .getFirmwareList(deviceId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun acceptDeviceSharingInvitation(deviceId: String, userId: String): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(InvitationApi::class.java)
                    .acceptInvitation(deviceId, userId)
            }
        }, requestOAuthByRefreshToken()).subscribeOn(Schedulers.io())
    }

    fun listMessages(page: Long, size: Long, appName: String)
            : Single<PageMoshi<MessageContentMoshi>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .getBroadcastMessages(page, size, appName)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun listMessagesByLang(lang: String,
                           page: Long, size: Long)
            : Single<PageMoshi<MessageContentMoshi>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .getDeviceMessages(lang, page, size)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun getDevice(deviceId: String): Single<DeviceMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .getDevice(deviceId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The body is built once outside the lambda, so a retry after a 401 sends the same bytes
     * again; a body backed by a byte array can be written more than once.
     */
    fun uploadDrawingImage(data: ByteArray): Single<DrawingImageMoshi> {
        val body = data.toRequestBody("image/jpeg".toMediaTypeOrNull())
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .imageToPath(body)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun markMessageRead(data: MessageReadMoshi): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .markBroadcastMessagesRead(data)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun updateBroadcastMessageReadFlag(id: Long, read: Boolean): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .updateBroadcastMessageRead(id, read)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun markAllDeviceMessagesRead(): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .markAllDeviceMessagesReadFlag()
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun markAllBroadcastMessagesRead(): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .markAllBroadcastMessagesReadFlag()
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The raw response is turned into the id by UserIdExtractor inside the request lambda, so that
     * step runs again on a retry too.
     */
    fun getUserIdByAccount(account: String): Single<String> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .getUserId(account)
            }.map { response -> UserIdExtractor(response) }
        }, requestOAuth()).subscribeOn(Schedulers.io())
    }

    fun getUserByAccount(account: String): Single<UserMoshi> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                // This call runs on the client Retrofit and re-authenticates with client
                // credentials on 401.
                it.create(UserApi::class.java)
                    .getUserByName(account)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    fun listScheduledTasks(deviceId: String)
        : Single<List<ScheduledTaskMoshi>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(ScheduledTaskApi::class.java)
                    .getScheduledTasks(deviceId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun createUserWithPassword(userId: String, pwd: UserMoshi, password: String? = null): Single<UserMoshi> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .modifyUserFields(userId, pwd, password)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    fun createUser(user: UserMoshi, recommend: String? = null, useApiKey: Boolean? = null): Single<UserMoshi> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .saveUserRecord(user, recommend, useApiKey)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    fun createUserWithAccount(user: UserMoshi, account: String? = null, useApiKey: Boolean? = null): Single<UserMoshi> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .updateUserWithFlag(user, account, useApiKey)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    fun deleteUser(userId: String): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .deleteUser(userId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun updatePassword(userId: String, pwd: UserMoshi)
            : Single<UserMoshi> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .replaceUserProfile(userId, pwd)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    fun updateUserStatus(userId: String, password: String? = null, needSumSign: Boolean? = null): Single<ResponseBody> {
        return handleRequest({
            fetchClientRetrofit().flatMap {
                // This call runs on the client Retrofit and re-authenticates with client
                // credentials on 401.
                it.create(UserApi::class.java)
                    .changeUserPassword(userId, password, needSumSign)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    fun updateUser(userId: String, user: UserMoshi)
            : Single<UserMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(UserApi::class.java)
                    .updateUser(userId, user)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun updateNotificationAppInfo(userId: String, appInfo: NotificationAppInfoMoshi)
        : Single<ResponseBody> {
        return handleRequest({
            // This call runs on the client Retrofit and re-authenticates with client credentials
            // on 401.
            fetchClientRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .updateNotificationAppInfo(userId, appInfo)
            }
        }, requestOAuth())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Uses the same endpoint as getDevice but asks for the users and the owner as well.
     */
    fun getDeviceInfo(deviceId: String): Single<DeviceMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(DeviceApi::class.java)
                    .getDevice(deviceId, withUsers = true, withOwner = true)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun updateTrialConfig(deviceId: String, trialConfig: TrialDeviceConfigMoshi): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TrialApi::class.java)
                    .updateTrialConfig(deviceId, trialConfig)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns the whole Response rather than only the body, so the caller can read the status and
     * headers along with the binary map.
     */
    fun getMapDetail(mapId: String): Single<Response<ResponseBody>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MapApi::class.java)
                    .getMapBinary(mapId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun getMap(mapId: String): Single<MapMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MapApi::class.java)
                    .getMap(mapId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    /**
     * By default it requests 20 tasks of six sweep kinds that are finished or stopped. Both task
     * and status are raw enum values joined with commas.
     */
    fun listTasks(deviceId: String, pageSize: Int = 20,
                  task: String = DeviceTask.SWEEP.rawValue +
                          "," + DeviceTask.SWEEP_SPOT.rawValue +
                          "," + DeviceTask.SWEEP_REGION.rawValue +
                          "," + DeviceTask.SWEEP_TRACK.rawValue +
                          "," + DeviceTask.SMART_SWEEP.rawValue +
                          "," + DeviceTask.EDGE_SWEEP.rawValue,
                  status: String = DeviceTaskStatus.FINISHED.rawValue +
                          "," + DeviceTaskStatus.STOPPED.rawValue,
                  includeDetails: Boolean = true)
            : Single<List<TaskMoshi>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TaskApi::class.java)
                    .getTasks(deviceId, pageSize, task = task, status = status, withResult = includeDetails)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun getTask(deviceId: String, taskId: String)
            : Single<TaskMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TaskApi::class.java)
                    .getTask(deviceId, taskId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun getSweepDetail(deviceId: String, taskId: String): Single<SweepDetailMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TaskApi::class.java)
                    .getSweepDetail(deviceId, taskId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun getSupplyStat(deviceId: String): Single<SupplyStatMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(SupplyApi::class.java)
                    .getSupplyStats(deviceId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun resetSupplyCategory(deviceId: String, categoryId: Int): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(SupplyApi::class.java)
                    .resetSupplyCategory(deviceId, categoryId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun getTrialDeviceStatus(deviceId: String): Single<TrialDeviceStatusMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TrialApi::class.java)
                    .getTrialStatus(deviceId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun updateScheduledTask(
        deviceId: String, taskId: String,
        scheduledTask: ScheduledTaskMoshi)
            : Single<ScheduledTaskMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(ScheduledTaskApi::class.java)
                    .updateScheduledTask(deviceId, taskId, scheduledTask)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun updateDeviceMessageReadFlag(id: Long, read: Boolean): Single<ResponseBody> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(MessageApi::class.java)
                    .updateDeviceMessageRead(id, read)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns the live holder, so changes a caller makes to it affect this instance's later token
     * checks.
     */
    fun getStore(): TokenHolder {
        return tokenStore
    }

    /**
     * Stores the token as label before the request, so even after a failed login fetchUserRetrofit
     * can try again with it. A returned token is installed into both user Retrofits before it is
     * emitted, and errors are mapped through apiError.
     */
    @SuppressLint("CheckResult")
    fun loginWithToken(token: String): Single<OAuthMoshi> {
        // save token
        tokenStore.label = token
        return Single.create<OAuthMoshi> { emitter ->
            oauthService.getToken(token)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = { t: Throwable ->
                        emitter.onError(apiError(t))
                    },
                    onNext = { oauthMoshi: OAuthMoshi ->
                        if (initUserRetrofits(oauthMoshi)) {
                            emitter.onSuccess(oauthMoshi)
                        } else {
                            emitter.onError(NullPointerException("Unable to create retrofit"))
                        }
                    })
        }
    }

    /**
     * Builds a separate Retrofit on each call, with no token and no user-agent interceptor.
     * baseUrl is supplied because Retrofit.Builder will not build without one.
     */
    fun downloadFile(url: String, progressListener: ProgressListener): Single<ResponseBody> {
        this.progressListener = WeakReference<ProgressListener>(progressListener)
        return Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .baseUrl(this.baseUrl)
            .client(OkHttpClient.Builder()
                .cache(null)
                .addNetworkInterceptor {
                    val request = it.request()
                    val response = it.proceed(request)
                    val body = response.body
                    // As a network interceptor, this wraps the body as it comes off the
                    // connection. The progressListener field is read at response time, so a later
                    // downloadFile call sends an earlier download's progress to the newer
                    // listener.
                    if (body != null) {
                        response.newBuilder()
                            .body(ProgressResponseBody(body, this@CloudClient.progressListener))
                            .build()
                    } else {
                        // With no body there is nothing to track, so the response passes through
                        // untouched.
                        response
                    }
                }
                .build())
            .build()
            .create(AppVersionApi::class.java)
            .downloadFromUrl(url)
            .subscribeOn(Schedulers.io())
    }

    fun getTrialDeviceConfig(deviceId: String): Single<TrialDeviceConfigMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TrialApi::class.java)
                    .getTrialConfig(deviceId)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun listTrialDevices(): Single<List<TrialDeviceMoshi>> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(TrialApi::class.java)
                    .getTrialDevices()
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    fun respondInvitation(deviceId: String, status: InvitationStatus): Single<DeviceInvitationMoshi> {
        return handleRequest({
            fetchUserRetrofit().flatMap {
                it.create(InvitationApi::class.java)
                    .getDeviceInvitations(deviceId, status.rawValue)
            }
        }, requestOAuthByRefreshToken())
            .subscribeOn(Schedulers.io())
    }

    /**
     * This holder is shared by both instances and stays null until setup() runs.
     */
    private object UserAgentHolder {
        /**
         * Read by every buildRetrofit interceptor on each request, so a change here applies to
         * later requests of Retrofits that are already built.
         */
        var userAgent: String? = null
    }
}
