/*
 * Checks the request layer from end to end: an interface's annotations become OkGo requests, and
 * the JsonCallBack that handles each answer is watched. A local MockWebServer takes each request
 * so the tests can read its method, path, query, headers and body. The four server answers are
 * routed by their `code`, and network faults become connection errors. Each test resets app state
 * with `Ui.fresh`, points `OKGoClient` at the server, and drains requests before the server shuts
 * down. The last test goes through ApiStub's server instead, registering and logging in through
 * the app's own models.
 */
package com.norberex.hd

import android.graphics.Bitmap
import com.dalvanix.okgogo.OKGoClient
import com.dalvanix.okgogo.annotation.Base64Param
import com.dalvanix.okgogo.annotation.Get
import com.dalvanix.okgogo.annotation.Headers
import com.dalvanix.okgogo.annotation.MD5Param
import com.dalvanix.okgogo.annotation.Param
import com.dalvanix.okgogo.annotation.Path
import com.dalvanix.okgogo.annotation.Post
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.BitmapCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.norberex.hd.api.BasicResult
import com.norberex.hd.api.JsonCallBack
import com.norberex.hd.bean.User
import com.norberex.hd.mvp.model.UserModel
import com.norberex.hd.mvp.model.VerifyCodeModel
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.util.concurrent.TimeUnit

/** The request layer every job rests on: service declarations -> OkGo requests -> JsonCallBack. */
@RunWith(RobolectricTestRunner::class)
class RequestLayerTest {
    companion object {
        /**
         * Reading `ApiStub.port` once per class, before any test, gets ApiStub's server ready, as
         * `StandInTest` does for the other tests.
         */
        @BeforeClass @JvmStatic fun server() { ApiStub.port }
    }

    /**
     * These declarations are never implemented by hand; `OKGoClient.create` builds the requests
     * from their annotations.
     */
    interface Probe {
        @Get("shop/{kind}/get")
        fun list(@Path("kind") kind: String?, @Param("keyWords") keyWords: String?, @Param("pageSize") pageSize: String?): Request<*, *>

        /**
         * The second header has no space after its first colon and a second colon later on, so the
         * test can see how such a declaration is split.
         */
        @Headers("X-Client: hd", "Host:example.com:80")
        @Post("user/{id}/update")
        fun update(@Path("id") id: String, @MD5Param("password") password: String, @Base64Param("note") note: String): Request<*, *>

        @Get("/shop/rooted")
        fun rooted(): Request<*, *>
    }

    private val web = MockWebServer()

    /** What a JsonCallBack subclass receives, in order. */
    private open class Calls<T> : JsonCallBack<T>() {
        // Callbacks are recorded as strings in the order they arrive, so a test can compare the
        // whole sequence at once. An error entry carries its type and the exception's message.
        val seen = mutableListOf<String>()
        var data: T? = null
        override fun onSuccess(t: T) { data = t; seen += "success" }
        override fun onError(type: Int, exception: Throwable, response: Response<T>?) { seen += "error $type ${exception.message}" }
        override fun onFinish() { seen += "finish" }
    }

    /**
     * Counts broadcasts the event bus posts under the tag "-300", which is where an expired-token
     * answer goes instead of `onError`.
     */
    class TimeoutListener {
        var heard = 0
        @Subscriber(tag = "-300") fun onTimeout(data: String) { heard++ }
    }

    /**
     * The order matters: `Ui.fresh` clears state left by earlier tests before anything is sent.
     * The base URL carries the `/hd-api/2.0.0/` prefix, which every relative path is appended to.
     */
    @Before fun start() {
        Ui.fresh()
        web.start()
        OKGoClient.setBaseUrl(web.url("/hd-api/2.0.0/").toString())
    }

    /**
     * Drains first, so that no request still running is answered after its server is gone or in
     * the next test.
     */
    @After fun stop() {
        Ui.drain()
        web.shutdown()
    }

    /**
     * Blocks until "finish" is recorded. The success or error entry always comes before it, so
     * callers can read `seen` and `data` right away.
     */
    private fun <T> run(request: Request<*, *>, callback: Calls<T>): Calls<T> {
        request.execute(callback)
        Ui.waitFor("the callback's end") { "finish" in callback.seen }
        return callback
    }

    @Test
    fun declarationsBecomeRequests() {
        // MockWebServer serves queued answers in order, so there is one answer per request sent.
        web.enqueue(MockResponse().setBody("{\"code\":0}"))
        web.enqueue(MockResponse().setBody("{\"code\":0}"))
        val probe = OKGoClient.create(Probe::class.java)
        // The null kind and pageSize and the non-ASCII keyword each test one encoding rule,
        // checked below.
        run(probe.list(null, "茶", null), object : Calls<BasicResult<String>>() {})
        run(probe.update("7", "secret", "hi"), object : Calls<BasicResult<String>>() {})

        // `takeRequest` returns requests in arrival order, and `run` waited for each one, so the
        // first is the GET.
        val get = web.takeRequest()
        assertEquals("GET", get.method)
        // the null path value empties its placeholder, a null param is left out, the interceptor adds pageSize
        assertEquals("/hd-api/2.0.0/shop//get", get.requestUrl.encodedPath())
        assertEquals("茶", get.requestUrl.queryParameter("keyWords"))
        assertEquals("20", get.requestUrl.queryParameter("pageSize"))
        // No token is added because `Ui.fresh` deleted the saved user.
        assertNull(get.requestUrl.queryParameter("token"))

        val post = web.takeRequest()
        assertEquals("POST", post.method)
        assertEquals("/hd-api/2.0.0/user/7/update", post.requestUrl.encodedPath())
        assertEquals("hd", post.getHeader("X-Client")?.trim())
        // No header named "Host:example.com" arrives, so the declaration is not split at its last
        // colon.
        assertNull(post.getHeader("Host:example.com"))
        // The form body is read as UTF-8 and passed as the assertion message, so a failure shows
        // the whole body.
        val body = post.body.readUtf8()
        // The password arrives MD5-hashed and the note arrives Base64-encoded, not as the plain
        // values given.
        assertTrue(body, body.contains("password=5eb65d433a752f20d1da4eb86c784c8a"))
        assertTrue(body, body.contains("note=aGk%3D"))

        // a leading slash keeps the base URL, and a request with no retry count of its own leaves OkGo's
        OkGo.getInstance().setRetryCount(2)
        web.enqueue(MockResponse().setBody("{\"code\":0}"))
        run(probe.rooted(), object : Calls<BasicResult<String>>() {})
        // The timed `takeRequest` returns null rather than blocking forever when nothing arrives,
        // and a null fails the assertion.
        assertEquals("/hd-api/2.0.0/shop/rooted", web.takeRequest(5, TimeUnit.SECONDS)?.requestUrl?.encodedPath())
        assertEquals(2, OkGo.getInstance().retryCount)
        // Puts the global retry count back so it does not make later requests in this JVM retry.
        OkGo.getInstance().setRetryCount(0)
    }

    @Test
    fun everyRequestCarriesTheTokenAndADefaultPageSize() {
        web.enqueue(MockResponse().setBody("{\"code\":0}"))
        val user = User()
        user.id = "42"
        user.token = "t-42"
        // A saved user with a token makes the interceptor add `token=t-42` to every request.
        user.save()
        run(OKGoClient.create(Probe::class.java).list("goods", null, "5"), object : Calls<BasicResult<String>>() {})
        val url = web.takeRequest().requestUrl
        assertEquals("t-42", url.queryParameter("token"))
        // An explicit pageSize of 5 is kept and is not joined by the default 20: exactly one value
        // appears.
        assertEquals(listOf("5"), url.queryParameterValues("pageSize"))
    }

    @Test
    fun answersAreRoutedByTheirCode() {
        val listener = TimeoutListener()
        // Registers before any request is sent, so the -300 broadcast cannot be missed.
        EventBus.getDefault().register(listener)
        val probe = OKGoClient.create(Probe::class.java)
        // Four answers in order: code 0 with user data, code 2002, code -300, and a bare HTTP 500.
        web.enqueue(MockResponse().setBody("{\"code\":0,\"message\":\"ok\",\"data\":{\"id\":\"9\",\"token\":\"x\"}}"))
        web.enqueue(MockResponse().setBody("{\"code\":2002,\"message\":\"密码错误\"}"))
        web.enqueue(MockResponse().setBody("{\"code\":-300,\"message\":\"登录已失效\"}"))
        web.enqueue(MockResponse().setResponseCode(500))

        val ok = run(probe.list("a", null, null), object : Calls<BasicResult<User>>() {})
        assertEquals(listOf("success", "finish"), ok.seen)
        // The `data` object is parsed into a `User`, so its token is readable as a field.
        assertEquals("x", ok.data!!.data.token)
        // Any other nonzero code reaches `onError` as TYPE_DATA_EXCEPTION, carrying the server's
        // message.
        assertEquals(listOf("error ${JsonCallBack.TYPE_DATA_EXCEPTION} 密码错误", "finish"),
                run(probe.list("b", null, null), object : Calls<BasicResult<User>>() {}).seen)
        // an expired token is broadcast under "-300" instead of reaching the request's onError
        assertTrue(run(probe.list("c", null, null), object : Calls<BasicResult<User>>() {}).seen.all { it == "finish" })
        // Exactly one broadcast was heard: only the third answer carried -300.
        assertEquals(1, listener.heard)
        val server = run(probe.list("d", null, null), object : Calls<BasicResult<User>>() {}).seen.first()
        // An HTTP error reaches `onError` as TYPE_SERVER_EXCEPTION, with a message ending in the
        // status code in parentheses.
        assertTrue(server, server.startsWith("error ${JsonCallBack.TYPE_SERVER_EXCEPTION}") && server.endsWith("(500)"))
        EventBus.getDefault().unregister(listener)
    }

    @Test
    fun networkFaultsAreReportedAsConnectionErrors() {
        val probe = OKGoClient.create(Probe::class.java)
        val client = OkGo.getInstance().okHttpClient
        // A client with a 300 ms read timeout, together with NO_RESPONSE (the connection is
        // accepted but never answered), makes the read time out quickly.
        OkGo.getInstance().setOkHttpClient(OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).build())
        web.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        val timeout = run(probe.list("a", null, null), object : Calls<BasicResult<User>>() {}).seen.first()
        // A timeout reports TYPE_CONNECT_EXCEPTION with a message of its own.
        assertEquals("error ${JsonCallBack.TYPE_CONNECT_EXCEPTION} 请求超时，请检查网络是否通畅!", timeout)
        // The original client must be back before the second case so that only the refusal
        // differs.
        OkGo.getInstance().setOkHttpClient(client)

        // With the server shut down, the connection is refused. That is still
        // TYPE_CONNECT_EXCEPTION, but with a different message from the timeout.
        web.shutdown()
        val refused = run(probe.list("b", null, null), object : Calls<BasicResult<User>>() {}).seen.first()
        assertEquals("error ${JsonCallBack.TYPE_CONNECT_EXCEPTION} 网络链接异常，请检查网络是否通畅!", refused)
    }

    @Test
    fun registeredAccountLogsInAtTheServerStandIn() {
        ApiStub.reset()
        // Points the app at ApiStub's server, which keeps accounts and codes, in place of the
        // MockWebServer.
        OKGoClient.setBaseUrl("http://127.0.0.1:${ApiStub.port}/hd-api/2.0.0/")
        val phone = "13912345678"
        var image: Bitmap? = null
        // The image code has to be fetched first; the test waits until the bitmap has arrived.
        VerifyCodeModel().getImageVerifyCode(phone, "k", object : BitmapCallback() {
            override fun onSuccess(response: Response<Bitmap>) { image = response.body() }
        })
        Ui.waitFor("the image verify code") { image != null }
        val sms = object : Calls<BasicResult<String>>() {}
        // `ApiStub.outbox(phone)` holds the codes ApiStub issued for this phone, so the test reads
        // them there rather than from the image or an SMS.
        VerifyCodeModel().sendPhoneVerifyCode(phone, ApiStub.outbox(phone).getString("imageCode"), sms)
        Ui.waitFor("the SMS code") { "finish" in sms.seen }
        val registered = object : Calls<BasicResult<String>>() {}
        UserModel().register(phone, "pass1234", ApiStub.outbox(phone).getString("registerCode"), "", registered)
        Ui.waitFor("registration") { "finish" in registered.seen }
        assertEquals(listOf("success", "finish"), registered.seen)

        val login = object : Calls<BasicResult<User>>() {}
        // Logs in with the password just registered; the returned user must carry the phone and a
        // token.
        UserModel().login(phone, "pass1234", "", login)
        Ui.waitFor("login") { "finish" in login.seen }
        assertEquals(phone, login.data!!.data.phone)
        assertNotNull(login.data!!.data.token)
    }
}
