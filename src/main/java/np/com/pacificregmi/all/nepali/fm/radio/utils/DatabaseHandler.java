/*
 * Stores favourite stations in a local SQLite table. Each row holds one ItemRadio: an integer id
 * assigned by SQLite, plus the station id, name, image, stream URL and category. The add, remove
 * and listing methods each open the writable database, run one statement and close it again. The
 * nested DatabaseManager enum keeps one helper and one open connection, for callers that open the
 * database once and close it explicitly.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;

public class DatabaseHandler extends SQLiteOpenHelper {

    public DatabaseHandler(Context context) {
        // The last argument is the schema version. Raising it makes onUpgrade run, which deletes
        // all favourites.
        super(context, "your_radio_app_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // getFavRow and getAllData read columns by position 0 to 5, so this column order must not
        // change. An INTEGER PRIMARY KEY column gets increasing values when an insert leaves it
        // out.
        String CREATE_TOTAL_TABLE = "CREATE TABLE tbl_radio_favorite("
                + "id" + " INTEGER PRIMARY KEY,"
                + "radio_id" + " TEXT,"
                + "radio_name" + " TEXT,"
                + "radio_image" + " TEXT,"
				+ "radio_url" + " TEXT,"
                + "category_name" + " TEXT"
                + ")";
        sqLiteDatabase.execSQL(CREATE_TOTAL_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // On upgrade the old rows are discarded, not migrated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_radio_favorite");
        onCreate(sqLiteDatabase);
    }

    public void AddtoFavorite(ItemRadio radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("radio_id", radio.getRadio_id());
        values.put("radio_name", radio.getRadio_name());
        values.put("radio_image", radio.getRadio_image());
		values.put("radio_url", radio.getRadio_url());
        values.put("category_name", radio.getCategory_name());
        // Nothing makes radio_id unique, so adding the same station twice stores two rows.
        db.insert("tbl_radio_favorite", null, values);
        db.close();
    }

	public void RemoveFav(ItemRadio radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with that station id is deleted, so duplicate entries are removed together.
        db.delete("tbl_radio_favorite", "radio_id = ?",
                new String[]{String.valueOf(radio.getRadio_id())});
        db.close();
    }

	public Boolean checkFav(String id) {
        // The id is bound as a parameter, so it is matched as text and never parsed as SQL.
        String selectQuery = "SELECT * FROM tbl_radio_favorite WHERE radio_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
        // Returns true when at least one row matches the id. The cursor is closed either way.
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	public List<ItemRadio> getFavRow(String id) {
        List<ItemRadio> contactList = new ArrayList<>();
        String selectQuery = "SELECT * FROM tbl_radio_favorite WHERE radio_id = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
        // moveToFirst returns false for an empty result, which gives back an empty list.
        if (cursor.moveToFirst()) {
            do {
                ItemRadio data = new ItemRadio();
                // Column 0 holds the integer id; getString returns its decimal text, which
                // parseInt turns back into an int.
                data.setId(Integer.parseInt(cursor.getString(0)));
                data.setRadio_id(cursor.getString(1));
                data.setRadio_name(cursor.getString(2));
                data.setRadio_image(cursor.getString(3));
                data.setRadio_url(cursor.getString(4));
                data.setCategory_name(cursor.getString(5));
                contactList.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }


	public List<ItemRadio> getAllData() {
        List<ItemRadio> contactList = new ArrayList<>();
        // Ids grow with each insert, so descending order lists the most recently added favourite
        // first.
        String selectQuery = "SELECT  * FROM tbl_radio_favorite ORDER BY id DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ItemRadio data = new ItemRadio();
                data.setId(Integer.parseInt(cursor.getString(0)));
                data.setRadio_id(cursor.getString(1));
                data.setRadio_name(cursor.getString(2));
                data.setRadio_image(cursor.getString(3));
				data.setRadio_url(cursor.getString(4));
				data.setCategory_name(cursor.getString(5));
                contactList.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * An enum with one constant, so there is exactly one manager per process. The closed flag
     * records whether it currently holds an open connection. init opens one only when closed is
     * true, and closeDatabase closes it and sets the flag back.
     */
    public enum DatabaseManager {
        INSTANCE;

		public DatabaseHandler handler;

        public SQLiteDatabase database;

        public boolean closed = true;

        public void init(Context context) {
			// The handler is replaced on every init call. A new connection is opened only if the
			// manager is currently closed.
			handler = new DatabaseHandler(context);
			if (closed) {
                closed = false;
				database = handler.getWritableDatabase();
            }
        }

        public void closeDatabase() {
            // Closing twice, or before any init, does nothing.
            if (!closed && database != null) {
                closed = true;
                database.close();
				handler.close();
            }
        }

        public boolean isDatabaseClosed() {
            return closed;
        }

    }

}
