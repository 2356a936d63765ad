/*
 * Lists the radio stations of one category, each with its name, category label and a rounded,
 * resized logo, and narrows them by station name. The full list radios is kept, a filter publishes
 * a new filteredRadios, and binding, counting and playback all read filteredRadios. Tapping a row
 * copies the shown list into the shared Constant.item_radio and asks MainActivity to play the
 * tapped position, so the play index refers to the filtered list. The overflow button instead
 * reports to the listener set through setOnItemOverflowClickListener.
 */
package np.com.pacificregmi.all.nepali.fm.radio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;

public class AdapterCategoryDetail extends RecyclerView.Adapter<AdapterCategoryDetail.MyViewHolder> implements Filterable {

    public Context context;
    /**
     * Rows, item count and play indexes all come from this list; it begins as radios itself and is
     * replaced on every published filter.
     */
    public List<ItemRadio> filteredRadios;
    /**
     * Unfiltered source; each filter pass scans all of it, so clearing or shortening the query can
     * restore stations.
     */
    public List<ItemRadio> radios;

    public OnItemClickListener itemClickListener;

    public AdapterCategoryDetail(Context context, List<ItemRadio> radios) {
        this.context = context;
        this.radios = radios;
        this.filteredRadios = radios;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            public FilterResults performFiltering(CharSequence query) {
                String key = query.toString();
                // This runs on a worker thread: the shown list changes only in publishResults.
                List<ItemRadio> results;
                // An empty query returns the whole list, undoing any earlier narrowing.
                if (key.isEmpty()) {
                    results = radios;
                } else {
                    List<ItemRadio> lstFiltered = new ArrayList<>();
                    for (ItemRadio row : radios) {

                        // Case-insensitive substring match on the station name only; text that
                        // appears only in the category name does not match.
                        if (row.getRadio_name().toLowerCase().contains(key.toLowerCase())) {
                            lstFiltered.add(row);
                        }
                    }

                    results = lstFiltered;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list and redraws every row, since both the count and the
                // order of items may change.
                filteredRadios = (ArrayList<ItemRadio>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView label, category;
        public ImageView logo;
        public ImageButton overflow;
        public MaterialRippleLayout ripple;

        public MyViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.row_label);
            category = view.findViewById(R.id.row_category);
            logo = view.findViewById(R.id.row_logo);
            overflow = view.findViewById(R.id.overflow);
            ripple = view.findViewById(R.id.ripple);
        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_radio, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final ItemRadio radio = filteredRadios.get(position);
        holder.label.setText(radio.getRadio_name());
        holder.category.setText(radio.getCategory_name());
        // Built on every bind: 8 dp corners, not oval, applied after the resize and center crop,
        // so the logo is cropped square to img_row_radio before it is rounded.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();
        // The item's image file name is appended to a fixed upload base.
        String url = "https://radio-images.example/myfmradio/nepalifmradio/upload/" + radio.getRadio_image();
        Picasso.with(context).load(url)
                .placeholder(R.drawable.ic_thumbnail)
                .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                .centerCrop()
                .transform(transformation)
                .into(holder.logo);
        // A row tap requires the adapter's context to be a MainActivity, because the handler casts
        // it to call clickPlay.
        holder.ripple.setOnClickListener(view -> {
            // Clear and then copy, so the shared playlist matches exactly what the user sees: if
            // query "fm" leaves 3 of 10 stations, tapping the second row plays index 1 of those 3.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(filteredRadios);
            ((MainActivity) context).clickPlay(position, true);
        });
        holder.overflow.setOnClickListener(view -> {
            // Overflow taps are ignored until a listener is set.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, radio, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredRadios.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int pos);
    }

    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }
}
