/*
 * Holds state shared by the whole process as mutable statics: the player instance, playback and
 * recording flags, the current station list, a list index and the latest stream metadata. It also
 * holds fixed API endpoints, delays, JSON keys and storage folder paths. Java serialization skips
 * static fields, so implementing Serializable carries none of this state.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.Serializable;
import java.util.ArrayList;

import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;

public class Constant implements Serializable {

    private static final long serialVersionUID = 1L;
    public static boolean isRecording = false;
    public static SimpleExoPlayer simpleExoPlayer;
    public static Boolean is_playing = false;
    public static Boolean radio_type = true;
    public static Boolean is_app_open = false;
    public static ArrayList<ItemRadio> item_radio = new ArrayList<>();
    public static String metadata;
    public static int position = 0;

	/**
	 * Begins with "&" so it can be appended after an endpoint's existing query string.
	 */
	public static final String SECURITY_KEY = "&api_key=YOUR_API_KEY";

	/**
	 * URL_RADIO_BY_CATEGORY and URL_RADIO_SEARCH end with "=", so a category id or search term is
	 * appended directly.
	 */
	public static final String URL_RECENT_RADIO = "https://radio-api.example/myfmradio/nepalifmradio/services/api.php?get_recent_radio";
	public static final String URL_CATEGORY_RADIO = "https://radio-api.example/myfmradio/nepalifmradio/services/api.php?get_category_index";
	public static final String URL_RADIO_BY_CATEGORY = "https://radio-api.example/myfmradio/nepalifmradio/services/api.php?category_id=";
	public static final String URL_RADIO_SEARCH = "https://radio-api.example/myfmradio/nepalifmradio/services/api.php?search=";
	public static final String URL_PRIVACY_POLICY = "https://radio-api.example/myfmradio/nepalifmradio/services/api.php?get_privacy_policy";
	public static final String URL_PACKAGE_NAME = "https://radio-api.example/myfmradio/nepalifmradio/services/api.php?get_package_name";

	public static final int DELAY_PROGRESS = 1000;
	public static final int DELAY_REFRESH_SHORT = 1000;
	public static final int DELAY_REFRESH_MEDIUM = 2000;

	// JSON node names
	public static final String JSON_ARRAY_NAME = "YourRadioApp";

	/**
	 * RadioTask reads these keys from each array element, and they are also the column names of
	 * the favourites and recorded tables.
	 */
	public static final String RECENT_RADIO_ID = "radio_id";
	public static final String RECENT_RADIO_NAME = "radio_name";
	public static final String RECENT_RADIO_IMAGE = "radio_image";
	public static final String RECENT_RADIO_URL = "radio_url";
	public static final String RECENT_CATEGORY_NAME = "category_name";

	/**
	 * FOLDER_NAME is FOLDER_PARENT followed by FOLDER_CHILD.
	 */
	public static final String FOLDER_NAME = "/Nepali FM Radio/Recorded/";
	public static final String FOLDER_PARENT = "/Nepali FM Radio/";
	public static final String FOLDER_CHILD = "Recorded/";

}
