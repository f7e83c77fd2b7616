package com.velvalia.jcloud.page.userlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;

/**
 * Shown after sign up: the account waits for its mailed activation link. The mail can be sent
 * again, or the user goes on to sign in.
 */
public class UserEmailVerifyFragment extends Fragment {

    public interface OnActionListener {
        void clickVerifyEmail();

        void clickBackToSignIn();
    }

    private OnActionListener listener;

    public static UserEmailVerifyFragment newInstance() {
        return new UserEmailVerifyFragment();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jcloud_user_email_verify, container, false);
        view.findViewById(R.id.jcloudBtnResend).setOnClickListener(v -> {
            if (listener != null) listener.clickVerifyEmail();
        });
        view.findViewById(R.id.jcloudBtnSignIn).setOnClickListener(v -> {
            if (listener != null) listener.clickBackToSignIn();
        });
        return view;
    }
}
