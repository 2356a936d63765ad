/*
 * Reacts to the recording popup menu: choosing the delete entry opens a Yes/No confirmation, and
 * Yes hands this listener, with its item and position, to the delete listener.
 */
package app.fragment.listeners;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;

/**
 * Routes the menu click to a confirmation dialog with the delete action.
 */
public class RecordedRadioMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final RecordedRadioItemClickListener owner;
    public final ItemRadio item;
    public final int position;

    public RecordedRadioMenuListener(RecordedRadioItemClickListener owner,
                                     ItemRadio item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the delete entry is handled here; true marks the click consumed, while any other
        // entry returns false so the menu system can deal with it.
        if (menuItem.getItemId() == R.id.delete_reccording_popup) {
            // Choosing No leaves everything untouched, since its listener is null and the dialog
            // just closes.
            new AlertDialog.Builder(owner.fragment.requireContext())
                    .setTitle("Are you sure?")
                    .setMessage("Are you sure to delete this reccording")
                    .setPositiveButton("Yes", new RecordedRadioDeleteListener(this))
                    .setNegativeButton("No", null)
                    .show();
            return true;
        }
        return false;
    }
}
