/*
 * Builds the About dialog from the about layout. It fills in the app version passed in, the API
 * version reported by P2PDev, an optional net-info row and an optional web link. Taps on the API
 * version text are counted for this dialog. Tapping the link opens it with a view intent and
 * cancels the dialog.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.util.Styles;

/**
 * Module:  AboutDialog
 * 關於
 */
public class AboutDialog extends AlertDialog {

    private Context context;
    /**
     * Counts taps on the API version text for this dialog instance; it starts at zero each time a
     * dialog is built.
     */
    private int clickCount = 0;

    AboutDialog(Context context, String title, String appVer, String show_id) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View loginView = inflater.inflate(R.layout.about, null);
        setView(loginView);

        setTitle(title);
        this.setButton(DialogInterface.BUTTON_POSITIVE, Styles.getStyledDialogButtonText(context.getText(R.string.btn_ok)),
                (dialog, whichButton) -> {});

        TextView versionText = (TextView) loginView.findViewById(R.id.app_version);
        versionText.setText(appVer);

        TextView apiVerText = (TextView) loginView.findViewById(R.id.api_ver);
        apiVerText.setText(context.getString(R.string.API_ver) + P2PDev.getApiVersion());

        TextView netInfo = (TextView) loginView.findViewById(R.id.net_info);
        // The row is shown whenever show_id is non-null; its text is not set here.
        netInfo.setVisibility(show_id == null ? View.GONE : View.VISIBLE);

        apiVerText.setOnClickListener(view -> AboutDialog.this.onApiVersionClick(view));

        final TextView webLink = (TextView) loginView.findViewById(R.id.web_url);
        final String str = context.getString(com.lorsatec.ipcamapi.R.string.about_url);
        // An empty about_url resource hides the link row instead of leaving a blank clickable
        // line.
        boolean has_link = str.length() > 0;
        if (has_link) {
            webLink.setText(str);
            webLink.setOnClickListener(view -> webLink_onclick(str, view));
        } else {
            webLink.setVisibility(View.GONE);
        }
    }

    private void onApiVersionClick(final View view) {
        clickCount += 1;

        // From the seventh tap on, this sets the shared ActivityMain.SHOW_HIDE_MENU flag; further
        // taps keep it true.
        if (clickCount >= 7) {
            ActivityMain.SHOW_HIDE_MENU = true;
        }
    }
    private void webLink_onclick(String str, View view) {
        Uri uri_weblink = Uri.parse(str);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri_weblink);
        // Android requires the new-task flag when startActivity is called with a context that is
        // not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        this.cancel();
    }

}
