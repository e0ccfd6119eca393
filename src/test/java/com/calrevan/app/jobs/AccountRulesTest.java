package com.calrevan.app.jobs;

import android.content.Intent;

import com.calrevan.app.AppTestSupport;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.ui.activity.AccountInfoActivity;
import com.calrevan.app.ui.activity.register.AuthCodeActivity;
import com.calrevan.app.ui.activity.register.LoginActivity;
import com.calrevan.app.ui.activity.register.PasswordForgetActivity;
import com.calrevan.app.ui.activity.register.PasswordResetActivity;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.standin.Req;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: MyHttpUtil's answer codes, the 4-digit code entry, the password pair. */
public class AccountRulesTest extends AppTestSupport {
    private static int counter;

    /** Records which callbacks MyHttpUtil made, in order. */
    private static List<String> call(String path) {
        List<String> calls = new ArrayList<>();
        MyHttpUtil.doPost(MConfig.SERVER_URL + path, new java.util.HashMap<>(), new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                calls.add("response");
            }

            @Override
            public void onFailure(Exception e) {
                calls.add("failure");
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        });
        return calls;
    }

    @Test
    public void httpAnswerCodes_successCallsBack_failedToastsMsg_tokenExpiredOpensLogin() {
        loginNewAccount("1390603" + String.format("%04d", ++counter));
        AccountInfoActivity screen = open(AccountInfoActivity.class, new Intent());
        String path = "user/message-noread-number";

        List<String> ok = call(path);
        waitUntil(() -> ok.contains("complete"));
        assertEquals("[response, complete]", ok.toString());

        server.setNextCode(path, MConfig.FailedCode);
        List<String> failed = call(path);
        waitUntil(() -> failed.contains("complete"));
        idle(50);
        assertEquals("[complete]", failed.toString());
        assertEquals("stand-in: forced code 1", ShadowToast.getTextOfLatestToast());

        server.setNextCode(path, MConfig.TokenUnAuthedCode);
        List<String> expired = call(path);
        next(screen, LoginActivity.class);
        assertEquals("[]", expired.toString());
    }

    @Test
    public void codeEntry_submitsOnlyAtTheFourthDigit() {
        String m = "1390603" + String.format("%04d", ++counter);
        server.addAccount(m, null);
        AuthCodeActivity screen = open(AuthCodeActivity.class, new Intent().putExtra("phone", m));
        waitUntil(() -> server.smsCode(m) != null && ShadowToast.showedToast(screen.getString(R.string.common_code_send_hint)));
        int toasts = ShadowToast.shownToastCount();

        type(screen, R.id.et_code, server.smsCode(m).substring(0, 3));
        idle(50);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());

        type(screen, R.id.et_code, server.smsCode(m));
        assertEquals(PasswordResetActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordPair_emptyOrDifferentIsRefusedBeforeAnyRequest() {
        Req before = server.lastRequest("auth/resetpasswd");
        PasswordResetActivity reset = open(PasswordResetActivity.class, new Intent()
                .putExtra("phone", "13800009999").putExtra("code", "1234")
                .putExtra("LastActivity", PasswordForgetActivity.class.getSimpleName()));

        reset.findViewById(R.id.btn_commit).performClick();
        idle(50);
        assertEquals(reset.getString(R.string.common_password_input_hint), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.et_password_reset_password1, "abc12345");
        type(reset, R.id.et_password_reset_password2, "abc12346");
        idle(600);
        reset.findViewById(R.id.btn_commit).performClick();
        idle(50);
        assertEquals(reset.getString(R.string.register_password_input_error), ShadowToast.getTextOfLatestToast());
        idle(200);
        assertSame(before, server.lastRequest("auth/resetpasswd"));
    }
}
