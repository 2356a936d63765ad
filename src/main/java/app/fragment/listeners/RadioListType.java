package app.fragment.listeners;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategoryDetail;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;

/**
 * Gson TypeToken for a list of ItemRadio.
 */
public class RadioListType extends TypeToken<List<ItemRadio>> {
    /**
     * The owner argument is ignored. The subclass exists so Gson can read the generic
     * List<ItemRadio> type.
     */
    public RadioListType(FragmentCategoryDetail.CategoryDetailHolder owner) {
        super();
    }
}
