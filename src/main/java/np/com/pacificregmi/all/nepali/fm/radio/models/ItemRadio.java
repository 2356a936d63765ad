package np.com.pacificregmi.all.nepali.fm.radio.models;

/**
 * String fields start as "" so a partly filled item gives empty strings, not null, unless a setter
 * or constructor is passed null. id defaults to 0.
 */
public class ItemRadio {
    public String category_name = "";
    public String duration = "";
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

    public void setCategory_name(String str) {
        this.category_name = str;
    }

    public void setDuration(String str) {
        this.duration = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setRadio_id(String str) {
        this.radio_id = str;
    }

    public void setRadio_image(String str) {
        this.radio_image = str;
    }

    public void setRadio_name(String str) {
        this.radio_name = str;
    }

    public void setRadio_url(String str) {
        this.radio_url = str;
    }

    /**
     * Builds an item that carries only radio_id. Every other string stays "" and id stays 0.
     */
    public ItemRadio(String str) {
        this.radio_id = str;
    }

    /**
     * Argument order is id, name, image, url, category. The int id is not set here and stays 0.
     */
    public ItemRadio(String str, String str2, String str3, String str4, String str5) {
        this.radio_id = str;
        this.radio_name = str2;
        this.radio_image = str3;
        this.radio_url = str4;
        this.category_name = str5;
    }
}
