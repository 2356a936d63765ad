/*
 * Opens a dialog with the privacy policy text captured from the About response, rendered from
 * HTML, on the About fragment's activity reached through the owning response listener.
 */
package app.fragment.listeners;

import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the Privacy Policy in a dialog.
 */
public class PrivacyPolicyClickListener implements View.OnClickListener {

    public final AboutResponseListener owner;
    public final String policy;

    public PrivacyPolicyClickListener(AboutResponseListener owner, String policy) {
        this.owner = owner;
        this.policy = policy;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.about.getActivity());
        builder.setTitle("Privacy Policy");
        builder.setMessage(Html.fromHtml(policy));
        // A null listener on OK means the button only closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
