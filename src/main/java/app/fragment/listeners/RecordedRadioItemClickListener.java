/*
 * Handles taps on the recordings list: each tap opens a popup menu anchored to the tapped view,
 * and the menu's listener receives the item and position so a later delete targets that recording.
 */
package app.fragment.listeners;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.adapters.AdapterRecordedList;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentRecordedRadio;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;

/**
 * Pops the delete-recording menu when a recorded item is tapped.
 */
public class RecordedRadioItemClickListener implements AdapterRecordedList.OnItemClickListener {
    public final FragmentRecordedRadio fragment;

    public RecordedRadioItemClickListener(FragmentRecordedRadio fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, ItemRadio item, int position) {
        PopupMenu popup = new PopupMenu(fragment.getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.menu_delete, popup.getMenu());
        // Passing this listener lets the menu and delete listeners reach the fragment through
        // owner.fragment.
        popup.setOnMenuItemClickListener(new RecordedRadioMenuListener(this, item, position));
        popup.show();
    }
}
