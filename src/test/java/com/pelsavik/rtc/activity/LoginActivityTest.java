/*
 * Exercises LoginActivity against the login and user-info requests. It covers the empty-field
 * toasts, a wrong password, and a successful login that stores account, token and expiry in
 * preferences and the user row through DBManager. It also checks a user-info request that fails
 * after a good login, and the privacy link and exit button. The second test replaces the JVM-wide
 * default ProxySelector so only the second HTTP request is routed to an address where nothing
 * answers. It restores the selector in finally, so later tests connect directly again.
 */
package com.pelsavik.rtc.activity;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavik.rtc.AppTestSupport;
import com.pelsavik.rtc.R;
import com.pelsavik.rtc.RTCApplication;
import com.pelsavik.rtc.TabMainActivity;
import com.pelsavik.rtc.database.DBManager;
import com.pelsavik.rtc.model.UserModel;
import com.pelsavik.rtc.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.Loopback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestSupport {

    @Test
    public void logInChecksFieldsStoresTheUserAndOpensTheTabs() throws Exception {
        Loopback.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.edit_user);
        EditText password = activity.findViewById(R.id.edit_pwd);

        activity.findViewById(R.id.bt_login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        user.setText("13800000001");
        // A password made only of spaces is reported as empty, just like a missing user name.
        password.setText("  ");
        activity.findViewById(R.id.bt_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        activity.findViewById(R.id.bt_login).performClick();
        // The wrong password is only reported after the request returns, so the test polls for the
        // toast. It then checks that nothing was written to loginAccount.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PreferencesUtil.getString("loginAccount", ""));

        password.setText("123456");
        activity.findViewById(R.id.bt_login).performClick();
        waitFor(activity::isFinishing);
        started(activity, TabMainActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", PreferencesUtil.getString("loginAccount", ""));
        assertEquals(RTCApplication.token, PreferencesUtil.getString("loginToken", ""));
        // The expiry is stored as now plus 30 days in milliseconds, 30 × 24 × 3600 × 1000 =
        // 2,592,000,000. The 60,000 ms tolerance absorbs the time between storing it and this
        // check.
        long thirtyDays = 30L * 24 * 3600 * 1000;
        assertEquals(System.currentTimeMillis() + thirtyDays, PreferencesUtil.getLong("loginExpireTime", 0), 60000);

        // The row written after login holds the profile fields from the user-info response and the
        // same token as RTCApplication.token and the loginToken preference.
        UserModel stored = DBManager.getInstance().queryUserByUserId("13800000001");
        assertEquals("张三", stored.getUserName());
        assertEquals("幸福小区1栋101", stored.getAddress());
        assertEquals(3600, stored.getRemainTime());
        assertEquals(RTCApplication.token, stored.getToken());
    }

    @Test
    public void aFailedUserInfoRequestAfterLogInIsShown() throws Exception {
        Loopback.start();
        ProxySelector direct = ProxySelector.getDefault();
        AtomicInteger requests = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The first request, the login, goes through; the next, getUserinfo, finds no one.
                boolean userInfo = uri.getScheme().equals("http") && requests.incrementAndGet() > 1;
                return List.of(userInfo ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.edit_user)).setText("13800000001");
            ((EditText) activity.findViewById(R.id.edit_pwd)).setText("123456");
            activity.findViewById(R.id.bt_login).performClick();
            waitFor(() -> "获取用户信息失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            // A failed user-info request leaves the login screen open instead of moving on to the
            // tabs.
            assertFalse(activity.isFinishing());
        } finally {
            // The default selector is process-wide, so it must be put back whatever the test's
            // outcome.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void privacyTextIsALinkAndExitCloses() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView tips = activity.findViewById(R.id.yinsi_tips);
        assertTrue(tips.getMovementMethod() instanceof LinkMovementMethod);
        // The privacy text must carry exactly one URLSpan, and that span's URL ends with the
        // a=privacy query.
        URLSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(links[0].getURL().endsWith("a=privacy"));

        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.bt_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
