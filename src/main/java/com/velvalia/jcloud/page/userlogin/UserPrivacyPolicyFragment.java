/*
 * Inflates the privacy policy layout and sends its back button to the listener that the host sets;
 * the page keeps no other state.
 */
package com.velvalia.jcloud.page.userlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;

/**
 * The privacy policy, opened from sign up; back returns there.
 */
public class UserPrivacyPolicyFragment extends Fragment {

    public interface OnActionListener {
        void clickBackToSignUp();
    }

    /**
     * This stays null until the host calls setOnActionListener, and until then a tap does nothing.
     */
    private OnActionListener listener;

    public static UserPrivacyPolicyFragment newInstance() {
        return new UserPrivacyPolicyFragment();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jcloud_user_privacy_policy, container, false);
        // The fragment does not remove itself; returning to sign up is left to the host.
        view.findViewById(R.id.jcloudBtnBack).setOnClickListener(v -> {
            if (listener != null) listener.clickBackToSignUp();
        });
        return view;
    }
}
