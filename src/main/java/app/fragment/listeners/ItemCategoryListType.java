package app.fragment.listeners;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.models.ItemCategory;

/**
 * Gson TypeToken for a list of ItemCategory. The subclass exists so Gson can read the generic
 * List<ItemCategory> type.
 */
public class ItemCategoryListType extends TypeToken<List<ItemCategory>> {
}
