/*
 * Puts the same pixel offset on all four sides of every RecyclerView item. The offset is given
 * directly or read from a dimension resource.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    public int offset;

    public ItemOffsetDecoration(int offset) {
        this.offset = offset;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets add up between neighbours: with offset 8, adjacent items are 16 px apart while
        // the list edges get 8 px.
        outRect.set(offset, offset, offset, offset);
    }
}
