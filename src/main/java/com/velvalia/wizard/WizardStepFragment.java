/*
 * Base for wizard pages: onAttach keeps the host as the callback, and sendAction wraps an action
 * code in a Bundle under CALL_BACK_ACTION for it.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A wizard page that answers FragmentActivityWizard with an action (CALL_BACK_ACTION) through its callback.
 */
abstract class WizardStepFragment extends Fragment {

    FragmentCallBack callBack = null;

    void sendAction(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt(FragmentActivityWizard.CALL_BACK_ACTION, action);
        callBack.fragmentCallBack(bundle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Any Activity is cast to FragmentActivityWizard, so a host of another class throws
        // ClassCastException, and a non-Activity context leaves callBack null.
        callBack = context instanceof Activity ? (FragmentActivityWizard) context : null;
    }
}
