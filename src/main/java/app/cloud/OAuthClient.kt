/*
 * Talks to an OAuth2 server through Retrofit over OkHttp, exposing WeChat, client-credential and
 * password login, token revoke and token refresh as RxJava streams that run on the io scheduler.
 * Every request from the client built in init carries HTTP Basic credentials made from the app key
 * and secret, and bypasses the cache. Refresh calls share one in-flight AsyncSubject kept in
 * tokenSubject and guarded by the instance lock, so concurrent callers wait on a single network
 * request. The field is cleared when that request ends, so the next call starts a fresh one.
 */
package app.cloud

import android.util.Base64
import com.dorrinia.android.common_models.moshi.OAuthMoshi
import com.dorrinia.android.common_models.moshi.WechatOAuthMoshi
import app.api.OAuthApi
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.AsyncSubject
import kotlin.text.Charsets
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * OAuth2 客户端
 */
class OAuthClient(baseUrl: String, appKey: String, appSecret: String, userAgent: String?) {
    /**
     * Built once in init; each call still creates its own OAuthApi proxy from it.
     */
    private val retrofit: Retrofit
    /**
     * Non-null only while a refresh is in flight; every read and write happens under the instance
     * lock.
     */
    private var tokenSubject: AsyncSubject<OAuthMoshi>? = null
    /**
     * Holds the refresh subscription and is cleared before each new refresh starts.
     */
    private val disposables = CompositeDisposable()

    init {
        // NO_WRAP keeps the Base64 text on one line, as a header value needs; for example key a
        // and secret b encode a:b to YTpi.
        val clientCredentials = Base64.encodeToString("$appKey:$appSecret".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        val client = OkHttpClient.Builder()
                .addInterceptor { chain: Interceptor.Chain ->
                    var userAgent = userAgent
                    if (null == userAgent) {
                        // With no userAgent given, the request's own User-Agent is kept. If the
                        // request has none, none is set here.
                        userAgent = chain.request().header("User-Agent")
                    }
                    // addHeader appends Authorization alongside any header of that name already on
                    // the request, and FORCE_NETWORK makes every call skip the HTTP cache.
                    val builder = chain.request().newBuilder()
                            .addHeader("Authorization", "Basic $clientCredentials")
                            .cacheControl(CacheControl.FORCE_NETWORK)
                    if (null != userAgent) {
                        // header() replaces any User-Agent already present rather than adding a
                        // second one.
                        builder.header("User-Agent", userAgent)
                    }
                    val r = builder.build()
                    chain.proceed(r)
                }
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .proxy(null)
        // The RxJava2 adapter lets OAuthApi methods return Single, and Moshi turns the JSON bodies
        // into the model types.
        retrofit = Retrofit.Builder()
                .client(client.build())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
    }
    /**
     * Like the other login calls, nothing is sent until the Single is subscribed, and subscribeOn
     * moves the network work onto the io scheduler.
     */
    fun loginWechat(code: String): Single<WechatOAuthMoshi> {
        return retrofit.create(OAuthApi::class.java)
                .getWechatOAuthToken(code)
                .subscribeOn(Schedulers.io())
    }

    fun loginClientCredentials(): Single<OAuthMoshi> {
        val api = retrofit.create(OAuthApi::class.java)
        return api.clientCredential()
                .subscribeOn(Schedulers.io())
    }

    fun loginPassword(username: String, password: String): Single<OAuthMoshi> {
        val api = retrofit.create(OAuthApi::class.java)
        return api.login(username, password)
                .subscribeOn(Schedulers.io())
    }

    fun logout(token: String): Single<ResponseBody> {
        return retrofit.create(OAuthApi::class.java)
                .revokeToken(token)
                .subscribeOn(Schedulers.io())
    }

    /**
     * While a refresh is in flight, every caller gets the same subject, so only one request goes
     * out. The token argument of later callers is ignored until the subject resets. The subject
     * emits one value then completes, and keeps giving that value to late subscribers.
     */
    @Synchronized
    fun getToken(token: String): Observable<OAuthMoshi> {
        var subj = tokenSubject
        if (null == subj) {
            subj = AsyncSubject.create()
            val finalSubj = subj
            tokenSubject = subj
            val api = retrofit.create(OAuthApi::class.java)
            // By now the previous refresh has already reported, so clearing only disposes its
            // finished subscription and keeps the container from growing.
            disposables.clear()
            disposables.add(api.refresh(token)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ result: OAuthMoshi ->
                        if (!finalSubj.hasValue()) {
                            finalSubj.onNext(result)
                            // An AsyncSubject hands its value to subscribers only on completion,
                            // so onComplete is what releases the token.
                            finalSubj.onComplete()
                        }
                        // Reset under the same lock getToken uses, so the next call starts a new
                        // refresh while existing subscribers keep this result.
                        synchronized(this@OAuthClient) { tokenSubject = null }
                    }, { e: Throwable ->
                        if (!finalSubj.hasValue()) {
                            // The error reaches current subscribers and any that subscribe to this
                            // subject later.
                            finalSubj.onError(e)
                        }
                        synchronized(this@OAuthClient) { tokenSubject = null }
                    })
            )
        }
        return subj
    }
}
