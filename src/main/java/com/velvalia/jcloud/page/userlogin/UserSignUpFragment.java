/*
 * Inflates the sign-up layout and reads its four fields only when create is tapped, then hands
 * them to the listener that the host sets. Privacy policy and back are plain calls on that
 * listener, so the host does all the posting and navigation.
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
 * Creates an account from email, name and password; the host posts it and, on success, shows the
 * email verify page.
 */
public class UserSignUpFragment extends Fragment {

    public interface OnActionListener {
        void clickBack();

        void clickPrivacyPolicy();

        void clickCreateAndHeadToEmailVerify(String email, String firstName, String lastname, String password);
    }

    /**
     * This is null until setOnActionListener runs, and taps are dropped while it is null.
     */
    private OnActionListener listener;

    public static UserSignUpFragment newInstance() {
        return new UserSignUpFragment();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jcloud_user_sign_up, container, false);
        EditText email = view.findViewById(R.id.jcloudEdtEmail);
        EditText firstName = view.findViewById(R.id.jcloudEdtFirstName);
        EditText lastName = view.findViewById(R.id.jcloudEdtLastName);
        EditText password = view.findViewById(R.id.jcloudEdtPassword);
        view.findViewById(R.id.jcloudBtnSignUp).setOnClickListener(v -> {
            // The email and both names are trimmed but the password is not, so " pw " keeps its
            // spaces. The order is email, first name, last name, password, and an empty field
            // arrives as an empty string.
            if (listener != null)
                listener.clickCreateAndHeadToEmailVerify(email.getText().toString().trim(), firstName.getText().toString().trim(),
                        lastName.getText().toString().trim(), password.getText().toString());
        });
        view.findViewById(R.id.jcloudBtnPrivacyPolicy).setOnClickListener(v -> {
            if (listener != null) listener.clickPrivacyPolicy();
        });
        view.findViewById(R.id.jcloudBtnBack).setOnClickListener(v -> {
            if (listener != null) listener.clickBack();
        });
        return view;
    }
}
