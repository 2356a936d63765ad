/*
 * Holds one category as four strings: an id, a display name, an image reference and a radio count.
 * The constructor sets all four at once. Callers can then read or replace each one through its
 * getter and setter, or directly, since every field is public.
 */
package np.com.pacificregmi.all.nepali.fm.radio.models;

public class ItemCategory {
    public String cid;
    public String category_name;
    public String category_image;
    /**
     * The count is kept as a String, so a caller that needs a number must parse it; nothing here
     * checks that it is numeric.
     */
    public String radio_count;

    public ItemCategory(String cid, String category_name, String category_image, String radio_count) {
        this.cid = cid;
        this.category_name = category_name;
        this.category_image = category_image;
        this.radio_count = radio_count;
    }

    public String getCategory_image() {
        return category_image;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCid() {
        return cid;
    }

    public String getRadio_count() {
        return radio_count;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setRadio_count(String radio_count) {
        this.radio_count = radio_count;
    }
}
