/*
 * Inflates the sign-in layout and turns each of its four buttons into one call on the listener
 * that the host sets. The fields are read only when sign in is tapped, and nothing is stored or
 * checked here.
 */
package com.velvalia.jcloud.page.userlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;

/**
 * Email and password sign in, with the ways to sign up, reset a forgotten password or skip. The
 * fields go to the host as typed; the server checks them.
 */
public class UserSignInFragment extends Fragment {

    public interface OnActionListener {
        void clickSignUp();

        void clickForgot();

        void clickSkip();

        void clickSignIn(String email, String password);
    }

    /**
     * This is null until setOnActionListener runs, so a restored page ignores taps until the host
     * sets the listener again.
     */
    private OnActionListener listener;

    /**
     * Takes no arguments, because the page needs none.
     */
    public static UserSignInFragment newInstance() {
        return new UserSignInFragment();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jcloud_user_sign_in, container, false);
        EditText email = view.findViewById(R.id.jcloudEdtEmail);
        EditText password = view.findViewById(R.id.jcloudEdtPassword);
        view.findViewById(R.id.jcloudBtnSignIn).setOnClickListener(v -> {
            // The email is trimmed but the password is passed as typed, so leading or trailing
            // spaces stay part of the password; empty fields arrive as empty strings.
            if (listener != null) listener.clickSignIn(email.getText().toString().trim(), password.getText().toString());
        });
        view.findViewById(R.id.jcloudBtnSignUp).setOnClickListener(v -> {
            if (listener != null) listener.clickSignUp();
        });
        view.findViewById(R.id.jcloudBtnForgot).setOnClickListener(v -> {
            if (listener != null) listener.clickForgot();
        });
        view.findViewById(R.id.jcloudBtnSkip).setOnClickListener(v -> {
            if (listener != null) listener.clickSkip();
        });
        return view;
    }
}
