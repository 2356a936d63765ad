package app.fragment.listeners;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemCategory;

/**
 * Gson TypeToken for a list of ItemCategory.
 */
public class ItemCategoryListType extends TypeToken<List<ItemCategory>> {
    /**
     * The owner argument is ignored. The subclass exists so Gson can read the generic
     * List<ItemCategory> type.
     */
    public ItemCategoryListType(FragmentCategory.CategoryHolder owner) {
        super();
    }
}
