/*
 * Exercises ApiClient's service against the shared StubServer, which the @Before method sets in
 * ServerUrlConfig. One test runs validate, then login with the server's code for that phone, and
 * checks that userDetail succeeds once the returned token and secret key are stored in UserSession
 * and ProfileStorageUtil. The other checks that a refused connection reaches
 * BaseObserver.onFailure as an HttpException carrying RoomConfig's no-network text.
 */
package com.zenmelin.lrs.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenmelin.lrs.Http.request.ValidateCodeRequest;
import com.zenmelin.lrs.Http.result.LoginResponse;
import com.zenmelin.lrs.Http.result.UserResponse;
import com.zenmelin.lrs.Http.rx.BaseObserver;
import com.zenmelin.lrs.Http.rx.HttpException;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.RoomConfig;
import com.zenmelin.lrs.Manager.ServerUrlConfig;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private StubServer server;
    private Throwable failure;

    @Before
    public void pointAtStandIn() throws Exception {
        server = StubServer.shared();
        ServerUrlConfig.setServer(server.httpRoot(), server.socketPort());
    }

    /** SMS login returns a parsed LoginResponse; the next call is signed with its token and secret. */
    @Test
    public void loginResultIsParsedAndSignsLaterCalls() {
        String phone = "13900000002";
        // validate runs first so that the server holds a code for this phone for smsCode to
        // return.
        ApiClient.getService().validate(phone).blockingFirst();
        ApiResult<LoginResponse> login = ApiClient.getService()
                .login(new ValidateCodeRequest(phone, server.smsCode(phone))).blockingFirst();
        assertEquals(0, login.code);
        StubServer.User user = server.user(login.data.user.id);
        assertEquals(user.token(), login.data.accessToken);
        assertEquals(user.secret(), login.data.secretKey);

        UserSession.getInstance().setToken(login.data.accessToken);
        ProfileStorageUtil.setUserSecretKey(login.data.secretKey);
        ApiResult<UserResponse.DetailResponse> detail = ApiClient.getService().userDetail(user.id).blockingFirst();
        assertEquals(0, detail.code);
        assertEquals(user.nickname, detail.data.user.nickname);
    }

    /** A server that cannot be reached ends in NetworkErrors' no-network HttpException. */
    @Test
    public void unreachableServerReachesNetworkErrors() throws Exception {
        // Binding port 0 takes a free port from the system; closing it at once leaves a port with
        // nothing listening, so the request is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        ApiClient.getService().notice("http://127.0.0.1:" + closedPort + "/notice.json").subscribe(new BaseObserver<ResponseBody>() {
            public void onSuccess(ResponseBody body) { }
            public void onFailure(Throwable e) { failure = e; }
        });
        // This is asserted right after subscribe, with no wait, so the test depends on the failure
        // arriving before subscribe returns.
        assertTrue(failure instanceof HttpException);
        assertEquals(RoomConfig.getNoNetworkText(), failure.getMessage());
    }
}
