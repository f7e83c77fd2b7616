/*
 * Inflates the forgot-password layout and turns its two buttons into calls on the listener that
 * the host sets with setOnActionListener. The fragment sends nothing itself and keeps no state
 * besides that listener.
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
 * Asks the server to mail a new password to the typed address.
 */
public class UserForgotPasswordFragment extends Fragment {

    public interface OnActionListener {
        void clickBack();

        void clickReset(String email);
    }

    /**
     * This stays null until setOnActionListener runs, so taps before then, or on a page the
     * fragment manager recreated, do nothing.
     */
    private OnActionListener listener;

    public static UserForgotPasswordFragment newInstance() {
        return new UserForgotPasswordFragment();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jcloud_user_forgot_password, container, false);
        EditText email = view.findViewById(R.id.jcloudEdtEmail);
        view.findViewById(R.id.jcloudBtnReset).setOnClickListener(v -> {
            if (listener != null) listener.clickReset(email.getText().toString().trim());
        });
        view.findViewById(R.id.jcloudBtnBack).setOnClickListener(v -> {
            if (listener != null) listener.clickBack();
        });
        return view;
    }
}
