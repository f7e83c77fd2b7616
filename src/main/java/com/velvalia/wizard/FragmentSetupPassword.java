/*
 * Presents one setup-wizard step where the user names a camera and sets a live-view password and
 * an admin password, then reports them to the hosting wizard activity. onCreateView inflates the
 * layout and binds every widget field. onActivityCreated then prefills the name and DID from the
 * arguments and attaches the strength watchers and click listeners, so it relies on the views
 * already being bound. The save listener checks both passwords with the shared PasswordVerifier
 * and either shows a failure dialog or passes a Bundle to callBack. A tips dialog opens on every
 * resume.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.lorsatec.utility.PasswordVerifier;
import com.velvalia.Base64;
import com.velvalia.utility.AlertDialogCreater;

import java.util.Objects;

public class FragmentSetupPassword extends Fragment {

    private EditText camNameEdit;
    private EditText didEdit;
    private EditText liveViewPwdEdit;
    private EditText adminPwdEdit;
    private ImageView liveViewPwdToggle;
    private ImageView adminPwdToggle;
    private ImageView liveViewPwdStrength;
    private ImageView adminPwdStrength;
    private Button saveButton;
    /**
     * When true, the DID is shown Base64-encoded in its field; it starts false and nothing in this
     * class changes it.
     */
    private boolean encodeDid = false;
    /**
     * Receives the result Bundle on save; it is set in onAttach from the host activity, which is
     * cast to FragmentActivityWizard.
     */
    FragmentCallBack callBack = null;
    /**
     * Flipped on each toggle click: a true value masks the field and shows img_n_show_setup, while
     * false shows the text plainly with img_n_hide_setup.
     */
    private boolean liveViewPwdVisible = true;
    private boolean adminPwdVisible = true;
    /**
     * Shared by both password fields, both for the live strength watchers and for the check made
     * on save.
     */
    private PasswordVerifier passwordVerifier = new PasswordVerifier();
    public FragmentSetupPassword() {
    }

    /**
     * Passed to the title bar in onCreateView; clicking it calls startWizard on the host activity.
     */
    private View.OnClickListener startWizardClickListener = view -> {
        startWizard(view);
    };

    private void startWizard(View view) {
        ((FragmentActivityWizard) Objects.requireNonNull(getActivity())).startWizard();
    }

    private View.OnClickListener liveViewToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag is flipped first so the icon and the transformation below both follow the
            // new state.
            liveViewPwdVisible = !liveViewPwdVisible;
            liveViewPwdToggle.setImageDrawable(getResources().getDrawable(liveViewPwdVisible ? R.mipmap.img_n_show_setup : R.mipmap.img_n_hide_setup));
            if (liveViewPwdVisible) {
                liveViewPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                liveViewPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    };

    private View.OnClickListener adminToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            adminPwdVisible = !adminPwdVisible;
            adminPwdToggle.setImageDrawable(getResources().getDrawable(adminPwdVisible ? R.mipmap.img_n_show_setup : R.mipmap.img_n_hide_setup));
            if (adminPwdVisible) {
                adminPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                adminPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both values are trimmed, so leading or trailing spaces are neither validated nor
            // saved.
            String pwd = liveViewPwdEdit.getText().toString().trim();
            String adminPwd = adminPwdEdit.getText().toString().trim();
            // The live-view password is checked first; if either one fails, the same fail dialog
            // appears and nothing is sent.
            if (!passwordVerifier.checkPassword(pwd)) {
                showPasswordFailDialog();
            } else if (!passwordVerifier.checkPassword(adminPwd)) {
                showPasswordFailDialog();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("camName", camNameEdit.getText().toString().trim());
                bundle.putString("viewPassword", pwd);
                bundle.putString("adminPassword", adminPwd);
                // The camera name, both passwords and action 18 go to the host together in a
                // single Bundle.
                bundle.putInt("action", 18);
                callBack.fragmentCallBack(bundle);
            }
        }
    };

    //Function to display the invalid password dialog.
    private void showPasswordFailDialog() {
        //Show the password fail dialog.
        final AlertDialog dialog = AlertDialogCreater.getAlertDialog(getActivity(), R.layout.wizard_setup_password_fail_dialog);
        //Declare OK button.
        Button ok_button = dialog.findViewById(R.id.btn_pwd_fail_ok);
        //Declare close click event.
        ok_button.setOnClickListener(view -> dialog.dismiss());
    }

    //Function to display password tips.
    private void showPasswordTipsDialog() {
        //Show the password tips dialog.
        final AlertDialog dialog = AlertDialogCreater.getAlertDialog(getActivity(), R.layout.wizard_setup_password_tips_dialog);
        //Declare OK button.
        Button ok_button = dialog.findViewById(R.id.btn_pwd_tips_ok);
        //Declare close click event.
        ok_button.setOnClickListener(view -> dialog.dismiss());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any Activity host is cast to FragmentActivityWizard; a context that is not an Activity
        // leaves callBack null.
        callBack = context instanceof Activity ? (FragmentActivityWizard) context : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23, callBack is set here from the Activity; on newer levels only the Context
        // overload assigns it.
        if (Build.VERSION.SDK_INT < 23) {
            callBack = (FragmentActivityWizard) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {

            String did = bundle.getString("DID");

            // Both the DID and the bound field are checked for null; camNameEdit is filled in the
            // same branch.
            if (did != null && didEdit != null) {
                // Takes the second dash-separated piece of the DID, so the DID needs at least one
                // dash; for example, ABC-123456-XYZ gives the name HD-123456.
                camNameEdit.setText("HD-" + did.split("-")[1]);
                didEdit.setText((encodeDid) ? Base64.base64Encode(did) : did);
            }
        }
        // Each watcher updates its own strength image as the user types.
        liveViewPwdEdit.addTextChangedListener(passwordVerifier.getTextWatcher(getActivity(),liveViewPwdStrength));
        adminPwdEdit.addTextChangedListener(passwordVerifier.getTextWatcher(getActivity(),adminPwdStrength));
        liveViewPwdToggle.setOnClickListener(liveViewToggleListener);
        adminPwdToggle.setOnClickListener(adminToggleListener);
        saveButton.setOnClickListener(saveClickListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wizard_outdoor_cam_setup_password, container, false);
        camNameEdit = view.findViewById(R.id.cam_name);
        didEdit = view.findViewById(R.id.cam_did);
        liveViewPwdEdit = view.findViewById(R.id.liveview_pwd);
        adminPwdEdit = view.findViewById(R.id.admin_pwd);
        liveViewPwdToggle = view.findViewById(R.id.view_liveview_pwd);
        adminPwdToggle = view.findViewById(R.id.view_admin_pwd);
        liveViewPwdStrength = view.findViewById(R.id.imgLiveViewPwdStrength);
        adminPwdStrength = view.findViewById(R.id.imgAdminPwdStrength);
        saveButton = view.findViewById(R.id.wizardOdCamBtnSave);
        ((FragmentActivityWizard) Objects.requireNonNull(getActivity())).initTitle(view, R.string.setting_wizard_title_setup_camera, null, startWizardClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the tips dialog reappears whenever this step returns to the
        // foreground.
        showPasswordTipsDialog();
    }

}
