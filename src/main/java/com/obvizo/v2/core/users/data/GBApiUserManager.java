package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The requests to the accounts backend (baseUrl of the settings)
 */
public class GBApiUserManager {

    /** POST {"email": "..."}: the backend mails a link to reset the account's password */
    private static final String FORGOT_PASSWORD_PATH = "/users/forgot_password";

    private static GBApiUserManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface ForgotPasswordListener {
        void onForgotPasswordDone(boolean success);
    }

    public static synchronized GBApiUserManager instance() {
        if (sInstance == null) {
            sInstance = new GBApiUserManager();
        }
        return sInstance;
    }

    /**
     * Asks the backend, off the main thread, to mail a password reset link to the email; the listener (may be null)
     * hears on the main thread whether the backend took the request.
     */
    public void doForgotPassword(Context context, String email, ForgotPasswordListener listener) {
        String url = Settings.getBaseUrl() + FORGOT_PASSWORD_PATH;
        mExecutor.execute(() -> {
            boolean result = DataManager.postJson(url, new ObjectMapper().createObjectNode().put("email", email).toString());
            if (listener != null) {
                mMainHandler.post(() -> listener.onForgotPasswordDone(result));
            }
        });
    }
}
