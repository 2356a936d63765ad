package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;

/**
 * SQLite store for recordings. It uses its own database file, separate from favorites, and adds a
 * duration column.
 */
public class RecordedDatabaseHandler extends SQLiteOpenHelper {

    public static RecordedDatabaseHandler instance;

    public RecordedDatabaseHandler(Context context) {
        super(context, "your_radio_recorded_db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The Context from the
     * first call is the one kept.
     */
    public static synchronized RecordedDatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RecordedDatabaseHandler(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column order matters because getAllData reads by position, 0 to 6, with duration last.
        String CREATE_TOTAL_TABLE = "CREATE TABLE tbl_radio_recorded("
                + "id" + " INTEGER PRIMARY KEY,"
                + "radio_id" + " TEXT,"
                + "radio_name" + " TEXT,"
                + "radio_image" + " TEXT,"
				+ "radio_url" + " TEXT,"
                + "category_name" + " TEXT,"
                + "duration" + " TEXT"
                + ")";
        sqLiteDatabase.execSQL(CREATE_TOTAL_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table and erases the list of recordings.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_radio_recorded");
        onCreate(sqLiteDatabase);
    }

    public void addToDatabase(ItemRadio radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("radio_id", radio.getRadio_id());
        values.put("radio_name", radio.getRadio_name());
        values.put("radio_image", radio.getRadio_image());
		values.put("radio_url", radio.getRadio_url());
        values.put("category_name", radio.getCategory_name());
        values.put("duration", radio.getDuration());
        db.insert("tbl_radio_recorded", null, values);
        db.close();
    }

	public void removeFromDatabase(ItemRadio radio) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched by radio_name rather than by id, so every recording with that name is
        // removed.
        db.delete("tbl_radio_recorded", "radio_name = ?",
                new String[]{String.valueOf(radio.getRadio_name())});
        db.close();
    }

	public List<ItemRadio> getAllData() {
        List<ItemRadio> contactList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM tbl_radio_recorded ORDER BY id DESC";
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
                data.setDuration(cursor.getString(6));
                contactList.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * Enum singleton holding one shared recordings database and a flag for whether it is open.
     */
    public enum DatabaseManager {
        INSTANCE;

		public RecordedDatabaseHandler handler;

        public SQLiteDatabase database;

        public boolean closed = true;

        public void init(Context context) {
			handler = new RecordedDatabaseHandler(context);
			// The database is opened only while closed is true; a handler is still created on
			// every call.
			if (closed) {
                closed = false;
				database = handler.getWritableDatabase();
            }
        }

        public void closeDatabase() {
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
