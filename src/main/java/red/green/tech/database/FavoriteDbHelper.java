package red.green.tech.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import red.green.tech.library.VideoItem;

/**
 * Opens a database shipped in assets; the schema comes from the copied file, which is why onCreate
 * and onUpgrade are empty.
 */
public class FavoriteDbHelper extends SQLiteOpenHelper {


    //Replaced in the constructor by the folder the helper really opens its database in.
    private static String DB_PATH = "/data/data/red.green.tech.brazilianmusic/databases/";

    private static String DB_NAME = "favbrazilianmusic";

    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public FavoriteDbHelper(Context context) {

        // Version 1 here matches the "db_ver" value written after each asset copy.
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists(){
        File dbFile = null;
        boolean isExist = false;
        try {
            dbFile = new File(DB_PATH + DB_NAME);
            isExist = dbFile.exists();
        }catch(Exception e){

            e.printStackTrace();
            isExist = dbFile != null;
        }
        return isExist;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     */
    private void copyDatabaseFromAssets() {
        InputStream myInput = null;
        OutputStream myOutput = null;

        try {
            myInput = myContext.getAssets().open(DB_NAME);
            // Path to the just created empty db
            String outFileName = DB_PATH + DB_NAME;
            //Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);
            //transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);
            }
            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

            //store database version
            SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(myContext);
            SharedPreferences.Editor edit = mPreference.edit();
            // Recorded only after a complete copy; an IOException skips this.
            edit.putInt("db_ver", 1);
            edit.commit();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Check database version, copy if version changed or create database if not exist.
     * @return always true
     */
    public Boolean prepareDatabase() throws IOException {
        if(databaseExists()) {
            //get database version
            SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(myContext);
            // Defaults to 1, so a recopy only happens when a stored value differs from 1.
            int currentDbVersion = mPreference.getInt("db_ver", 1);
            if (1 != currentDbVersion){
                //delete the old database and copy it again
                myContext.deleteDatabase(DB_NAME);
                copyDatabaseFromAssets();
            }
        }else{

            // Opening first creates the databases directory and file, so the FileOutputStream
            // below has a path to write to; the connection is closed before the copy overwrites
            // that empty file, so the next open reads the copy.
            myDataBase = this.getReadableDatabase();
            close();//this close is used to close db resources been you have opened db
            copyDatabaseFromAssets();

        }
        return true;
    }

    /**
     * Delete a video from the favorite list
     */
    public void deleteVideo(String video_id_play, String play_type) {

        myDataBase = this.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "c_video_id=? AND c_play_type=?";
// Specify arguments in placeholder order.
        String[] selectionArgs = { video_id_play, play_type };
// Issue SQL statement.
        myDataBase.delete("all_video_tab", selection, selectionArgs);
        myDataBase.close();
    }

    /**
     * simple callable method used to insert a video to the database
     */
    public void insertVideo(String video_id_play, String video_title, String image_link, String play_type, String duration, String pub_date) {

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("c_video_id", video_id_play);
        values.put("c_play_type", play_type);
        values.put("c_video_title", video_title);
        values.put("c_image_link", image_link);
        values.put("c_video_duration", duration);
        values.put("c_pub_date", pub_date);

        // A video is stored at most once per play type; a repeated insert leaves the row
        // unchanged.
        if(!isFavorite(myDataBase, video_id_play, play_type)) {
            myDataBase.beginTransaction();

            try {

                myDataBase.insert("all_video_tab", null, values);
                myDataBase.setTransactionSuccessful();
            } catch (Exception e) {
            }
            myDataBase.endTransaction();
        }

        myDataBase.close();
    }

    /**
     * Checks whether the video is already stored with the given play type
     */
    public boolean isFavorite(SQLiteDatabase database, String video_id_play, String play_type) {
        // Only the row count matters, so a constant is selected.
        String selectQuery2 = "SELECT 1 FROM all_video_tab WHERE c_video_id = ? AND c_play_type = ?";
        Cursor c1 = database.rawQuery(selectQuery2, new String[]{String.valueOf(video_id_play), String.valueOf(play_type)});

        boolean exist = (c1.getCount() > 0);

        c1.close();
        return exist;
    }

    /**
     * Get a list of favorite videos in the database
     * @return the list of favorite videos in the database
     */
    public List<VideoItem> getFavorites(){

        List<VideoItem> items = new ArrayList<>();

        myDataBase = this.getReadableDatabase();

        // Newest favorites first, assuming _id grows with each insert.
        String selectQuery = "SELECT  * FROM "+ "all_video_tab where c_play_type=\"F\" ORDER BY _id desc";

        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {

                // Positions depend on the column order of all_video_tab in the asset file; 4 is
                // passed before 3.
                items.add(new VideoItem(cursor.getString(1), cursor.getString(2),
                        cursor.getString(4), cursor.getString(3), cursor.getString(5)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        myDataBase.close();

        return items;
    }


    @Override
    public void close() {
        // The parent close only runs when this helper still holds an open database.
        if(myDataBase != null) {
            if (myDataBase.isOpen()) {
                myDataBase.close();
                super.close();
            }
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
