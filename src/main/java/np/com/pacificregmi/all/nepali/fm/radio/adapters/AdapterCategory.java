/*
 * Shows categories in a RecyclerView, each row with its name, station count and an image loaded by
 * Picasso, and lets a text query narrow the list. The constructor makes the full list and the
 * shown list the same object. The filter from getFilter builds a new shown list, and
 * publishResults swaps it in. onBindViewHolder and getItemCount read only the shown list. A tap on
 * a row's ripple goes to the registered listener, and further taps are blocked for a short window.
 */
package np.com.pacificregmi.all.nepali.fm.radio.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemCategory;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.MyViewHolder> implements Filterable {

    public OnItemClickListener itemClickListener;

    /**
     * Full, unfiltered source list; every filter pass scans this one, so a shorter query can widen
     * the result again.
     */
    public List<ItemCategory> categories;
    /**
     * Rows are bound and counted from this list; it starts as the same object as categories and is
     * replaced by each published filter result.
     */
    public List<ItemCategory> filteredCategories;
    public Context context;

    /**
     * One flag for the whole adapter, so a tap on any row blocks taps on every row until the
     * delayed reset runs.
     */
    public boolean clickBlocked = false;

    public AdapterCategory(Context context, List<ItemCategory> categories) {
        this.context = context;
        this.categories = categories;
        this.filteredCategories = categories;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            public FilterResults performFiltering(CharSequence query) {
                String key = query.toString();
                // This runs on a worker thread: the shown list changes only in publishResults.
                List<ItemCategory> results;
                // An empty query brings back the full list object itself, not a copy, undoing any
                // earlier narrowing.
                if (key.isEmpty()) {
                    results = categories;
                } else {
                    List<ItemCategory> lstFiltered = new ArrayList<>();
                    for (ItemCategory row : categories) {
                        // Case-insensitive substring match on the category name: query "pop" keeps
                        // "Pop Hits" and "K-Pop" but drops "Rock".
                        if (row.getCategory_name().toLowerCase().contains(key.toLowerCase())) {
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
                filteredCategories = (ArrayList<ItemCategory>) filterResults.values;
                // The whole list is redrawn, because the new list can differ from the old one in
                // both size and order.
                notifyDataSetChanged();
            }

        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, radioCount;
        public ImageView image;
        public MaterialRippleLayout ripple;

        public MyViewHolder(View view) {
            super(view);
            ripple = view.findViewById(R.id.ripple);
            name = view.findViewById(R.id.txt_category_name);
            radioCount = view.findViewById(R.id.txt_radio_count);
            image = view.findViewById(R.id.img_category);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lsv_item_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final ItemCategory category = filteredCategories.get(position);
        holder.name.setText(category.getCategory_name());
        // Count and a localized word are joined with one space, so a count of 12 shows as "12 "
        // followed by the station string.
        holder.radioCount.setText(category.getRadio_count() + " " + context.getResources().getString(R.string.station));

        // The item's stored image name is appended to a fixed upload path; the placeholder shows
        // until the load finishes, and stays if it fails.
        String cateImage =  "https://radio-images.example/myfmradio/nepalifmradio/upload/category/" + category.getCategory_image();
        Picasso.with(context).load(cateImage)
                .placeholder(R.drawable.ic_thumbnail)
                .into(holder.image);
        holder.ripple.setOnClickListener(view -> {
            // ignore repeated taps for two seconds
            if (clickBlocked) return;
            clickBlocked = true;
            // The reset is posted to a Handler on the thread that handles the tap; after 2000 ms,
            // taps pass again.
            new Handler().postDelayed(() -> clickBlocked = false, 2000);
            // With no listener registered, a tap still starts the block window but does nothing
            // else.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, category, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredCategories.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory items, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }
}
