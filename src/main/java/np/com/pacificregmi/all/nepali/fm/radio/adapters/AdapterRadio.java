/*
 * Binds a plain, unfiltered list of radio stations to rows that show the name, category and a
 * rounded logo. A row tap loads the whole list into the shared Constant.item_radio and calls
 * MainActivity.clickPlay with the tapped position. The overflow button reports to an optional
 * listener. setData swaps the backing list without notifying the RecyclerView, so the caller has
 * to trigger a refresh afterwards.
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

import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;

public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.RadioViewHolder> {
    public Context context;
    public OnItemClickListener itemClickListener;
    public ArrayList<ItemRadio> radios;

    public AdapterRadio(Context context, ArrayList<ItemRadio> radios) {
        this.radios = radios;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so the same view type is returned for all positions.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it identifies an item only while the list keeps its order.
        return position;
    }

    public void setData(List<ItemRadio> radios) {
        // The cast requires the runtime object to be an ArrayList; any other List type throws
        // ClassCastException here.
        this.radios = (ArrayList<ItemRadio>) radios;
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder {
        public TextView label, category;
        public ImageView logo;
        public ImageButton overflow;
        public MaterialRippleLayout ripple;

        public RadioViewHolder(View view) {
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
    public RadioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
        return new RadioViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RadioViewHolder holder, int position) {
        final ItemRadio radio = radios.get(position);
        holder.label.setText(radio.getRadio_name());
        holder.category.setText(radio.getCategory_name());
        // Rounded 8 dp corners, not oval, applied after the logo is resized to img_row_radio and
        // center-cropped.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .oval(false)
                .build();

        // The item's image file name is appended to a fixed upload base; the placeholder covers
        // loading and failure.
        String url = "https://radio-images.example/myfmradio/nepalifmradio/upload/" + radio.getRadio_image();
        Picasso.with(context).load(url)
                .placeholder(R.drawable.ic_thumbnail)
                .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                .centerCrop()
                .transform(transformation)
                .into(holder.logo);

        holder.overflow.setOnClickListener(view -> {
            // With no overflow listener set, the tap does nothing.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, radio, position);
            }
        });

        holder.ripple.setOnClickListener(view -> {
            // The whole list replaces the shared playlist, so position indexes the same item in
            // it. The context must be a MainActivity for the cast, and true is passed as
            // clickPlay's second argument.
            Constant.item_radio.clear();
            Constant.item_radio.addAll(radios);
            ((MainActivity) context).clickPlay(position, true);
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int pos);
    }

    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

}
