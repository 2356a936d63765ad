package app.fragment.listeners;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;

/**
 * Gson TypeToken for a list of ItemRadio. The subclass exists so Gson can read the generic
 * List<ItemRadio> type.
 */
public class RadioListType extends TypeToken<List<ItemRadio>> {
}
