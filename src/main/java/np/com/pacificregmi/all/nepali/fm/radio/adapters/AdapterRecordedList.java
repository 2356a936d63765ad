/*
 * Shows a list of radio items in the same row layout as the station lists, binding each item's
 * name, category and rounded logo. Rows and the item count are read from radios. A row tap copies
 * radios into the shared Constant.item_radio and calls MainActivity.clickPlay with the tapped
 * position and false. Overflow taps go to an optional listener. The constructor stores one list
 * object in both radios and displayedRadios.
 */
package np.com.pacificregmi.all.nepali.fm.radio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;

public class AdapterRecordedList extends RecyclerView.Adapter<AdapterRecordedList.RecordedViewHolder> {
    public Context context;
    public OnItemClickListener itemClickListener;
    public List<ItemRadio> radios, displayedRadios;

    public AdapterRecordedList(Context context, List<ItemRadio> radios) {
        this.radios = radios;
        this.context = context;
        this.displayedRadios = radios;
    }

    @Override
    public int getItemCount() {
        // The count comes from radios, the same list onBindViewHolder reads, so every bound
        // position lies within it.
        return radios.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single layout serves every row, so one view type is returned.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id stays tied to an item only while the list
        // order is unchanged.
        return position;
    }

    public class RecordedViewHolder extends RecyclerView.ViewHolder {
        public TextView label, category;
        public ImageView logo;
        public ImageButton overflow;
        public MaterialRippleLayout ripple;

        public RecordedViewHolder(View view) {
            super(view);
            ripple = view.findViewById(R.id.ripple);
            label = view.findViewById(R.id.row_label);
            category = view.findViewById(R.id.row_category);
            logo = view.findViewById(R.id.row_logo);
            overflow = view.findViewById(R.id.overflow);
        }
    }

    @NonNull
    @Override
    public RecordedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
        return new RecordedViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RecordedViewHolder holder, int position) {
        final ItemRadio radio = radios.get(position);
        holder.label.setText(radio.getRadio_name());
        holder.category.setText(radio.getCategory_name());
        // 8 dp corners, not oval, applied after the logo is resized to img_row_radio and
        // center-cropped.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();

        // The item's image file name is appended to a fixed upload base; the placeholder shows
        // while loading and on failure.
        String url = "https://radio-images.example/myfmradio/nepalifmradio/upload/" + radio.getRadio_image();
        Picasso.with(context).load(url)
                .placeholder(R.drawable.ic_thumbnail)
                .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                .centerCrop()
                .transform(transformation)
                .into(holder.logo);

        holder.overflow.setOnClickListener(view -> {
            // The listener receives the view, the item and its position, and decides the action;
            // without one, the tap is ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, radio, position);
            }
        });

        holder.ripple.setOnClickListener(view -> {
            // Clear and then add all, so index position in the shared list is the tapped item. The
            // context must be a MainActivity for the cast. The second clickPlay argument here is
            // false, where the station adapters pass true.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(radios);
            ((MainActivity) context).clickPlay(position, false);
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int pos);
    }

    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

}
