/*
 * Downloads a station list in the background and hands it to a listener. onStart runs before the
 * request. doInBackground fetches JSON from the URL, reads the array named by
 * Constant.JSON_ARRAY_NAME and builds one ItemRadio per element. onEnd then receives a status
 * string and the collected list.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.os.AsyncTask;

import java.util.ArrayList;

import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.services.parser.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioTask extends AsyncTask<String, String, String> {

    public RadioListListener listener;
    public ArrayList<ItemRadio> radios;

    public RadioTask(RadioListListener listener) {
        this.listener = listener;
        radios = new ArrayList<>();
    }

    public interface RadioListListener {
        void onStart();

        void onEnd(String success, ArrayList<ItemRadio> radios);
    }

    @Override
    public void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... args) {
        try {
            // Only the first argument is used, as the full request URL.
            JSONObject json = new JSONObject(JSONParser.okHttpGET(args[0]));
            JSONArray jsonArray = json.getJSONArray(Constant.JSON_ARRAY_NAME);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = jsonArray.getJSONObject(i);

                String radio_id = obj.getString(Constant.RECENT_RADIO_ID);
                String radio_name = obj.getString(Constant.RECENT_RADIO_NAME);
                String radio_image = obj.getString(Constant.RECENT_RADIO_IMAGE);
                String radio_url = obj.getString(Constant.RECENT_RADIO_URL);
                // getString throws if any key is missing, which ends parsing at this element.
                String category_name = obj.getString(Constant.RECENT_CATEGORY_NAME);

                ItemRadio itemRadio = new ItemRadio(radio_id, radio_name, radio_image, radio_url, category_name);

                radios.add(itemRadio);

            }

            // The status is "1" on success and "0" on any exception. After a failure partway
            // through, radios still holds the elements parsed before it, and onEnd receives them.
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    public void onPostExecute(String s) {
        // Runs after doInBackground returns, so the listener gets the finished list together with
        // the status.
        listener.onEnd(s, radios);
        super.onPostExecute(s);
    }

}
