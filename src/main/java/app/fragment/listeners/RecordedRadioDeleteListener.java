/*
 * Runs when the user confirms deleting a recording: it removes the file named by the item's radio
 * URL, then drops the recording at the menu's position from the database and refreshes the screen.
 */
package app.fragment.listeners;

import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentRecordedRadio;

/**
 * Deletes the recording file from disk and removes it from the DB.
 */
public class RecordedRadioDeleteListener implements DialogInterface.OnClickListener {
    public final RecordedRadioMenuListener owner;

    public RecordedRadioDeleteListener(RecordedRadioMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        File file = new File(owner.item.getRadio_url());
        file.delete();
        // If the plain delete left the file, the canonical path is tried next, and then the
        // app-private deleteFile with the bare file name as a last attempt.
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                owner.owner.fragment.mainActivity.getApplicationContext()
                        .deleteFile(file.getName());
            }
        }
        FragmentRecordedRadio fragment = owner.owner.fragment;
        // The database row is removed even if the file survives all three attempts.
        fragment.databaseHandler.removeFromDatabase(fragment.recordings.get(owner.position));
        owner.owner.fragment.refreshFragment();
    }
}
