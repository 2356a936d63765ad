/*
 * Holds one radio station: string id, name, image, stream URL, category name and duration, plus an
 * int id. The no-argument and one-argument constructors leave the rest to setters. The
 * five-argument constructor sets everything except duration and id.
 */
package np.com.pacificregmi.all.nepali.fm.radio.models;

public class ItemRadio {
    /**
     * Every String field starts as the empty string, so a constructor that skips a field leaves it
     * empty rather than null; a setter or the five-argument constructor can still store null.
     */
    public String category_name = "";
    public String duration = "";
    /**
     * No constructor sets this, so it stays 0 until setId is called.
     */
    public int id;
    public String radio_id = "";
    public String radio_image = "";
    public String radio_name = "";
    public String radio_url = "";

    public ItemRadio() {
    }

    public String getCategory_name() {
        return this.category_name;
    }

    public String getDuration() {
        return this.duration;
    }

    public int getId() {
        return this.id;
    }

    public String getRadio_id() {
        return this.radio_id;
    }

    public String getRadio_image() {
        return this.radio_image;
    }

    public String getRadio_name() {
        return this.radio_name;
    }

    public String getRadio_url() {
        return this.radio_url;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    /**
     * Only radio_id is set; every other string keeps its empty default.
     */
    public ItemRadio(String radio_id) {
        this.radio_id = radio_id;
    }

    public ItemRadio(String radio_id, String radio_name, String radio_image, String radio_url, String category_name) {
        this.radio_id = radio_id;
        this.radio_name = radio_name;
        this.radio_image = radio_image;
        this.radio_url = radio_url;
        this.category_name = category_name;
    }
}
