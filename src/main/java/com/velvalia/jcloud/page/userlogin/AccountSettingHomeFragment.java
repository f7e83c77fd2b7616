package com.velvalia.jcloud.page.userlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;

/**
 * The first jcloud page: the signed-in account with sign out, or sign in when no account is
 * cached. Back and skip leave the account pages.
 */
public class AccountSettingHomeFragment extends Fragment {

    public interface OnActionListener {
        void onClickBack();

        void onClickLogin();

        void onClickSkip();

        void onClickSignOut();
    }

    private OnActionListener listener;

    public static AccountSettingHomeFragment newInstance() {
        return new AccountSettingHomeFragment();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jcloud_account_home, container, false);
        // The cache holds the email of the last successful sign in until a sign out clears it.
        String email = UserAccountCache.getInstance().getUserEmail();
        boolean signedIn = email.length() > 0;
        ((TextView) view.findViewById(R.id.jcloudAccountEmail)).setText(signedIn ? email : getString(R.string.jcloud_not_signed_in));
        View signIn = view.findViewById(R.id.jcloudBtnSignIn);
        View signOut = view.findViewById(R.id.jcloudBtnSignOut);
        signIn.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        signOut.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // A page restored by the fragment manager has no listener until the host sets one.
        signIn.setOnClickListener(v -> {
            if (listener != null) listener.onClickLogin();
        });
        signOut.setOnClickListener(v -> {
            if (listener != null) listener.onClickSignOut();
        });
        view.findViewById(R.id.jcloudBtnSkip).setOnClickListener(v -> {
            if (listener != null) listener.onClickSkip();
        });
        view.findViewById(R.id.jcloudBtnBack).setOnClickListener(v -> {
            if (listener != null) listener.onClickBack();
        });
        return view;
    }
}
