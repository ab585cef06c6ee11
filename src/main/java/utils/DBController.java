/*
 * Keeps what the ad-settings server sent in SQLite: the settings (one row, the "result" object as
 * JSON text with the time it was stored), the ad placements by name, and the "more apps" list by
 * position. Storing new settings clears the placements and apps, so a reply replaces all three.
 * The JSON keys are the AdsBean field names; placements have "name" and "placement_id", apps
 * "app_name", "app_image" and "app_link".
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A SQLiteOpenHelper over the file ads.db at version 1 that creates its three tables the first
 * time the file is opened. Writes must come in order: insertAdsData first, since it empties all
 * three tables, then insertPlacementData and insertAppsData for that reply. In the other order,
 * the placements and apps would be wiped. Each select builds fresh beans from a cursor, giving a
 * new AdsBean, a null placement or an empty list when nothing is stored.
 */
public class DBController extends SQLiteOpenHelper {

    public DBController(Context context) {
        // onCreate runs only when the file does not exist yet; with the version fixed at 1,
        // onUpgrade is never called.
        super(context, "ads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key on this table; the deletes in insertAdsData keep it to one row, and selectAdsData
        // reads only the first.
        db.execSQL("CREATE TABLE ads (result TEXT, my_update_time TEXT)");
        // name is the key, so storing a placement under an existing name replaces the old id.
        db.execSQL("CREATE TABLE placement (name TEXT PRIMARY KEY, placement_id TEXT)");
        // position is the key; the caller's index both orders the list and lets a repeated
        // position overwrite an earlier app.
        db.execSQL("CREATE TABLE apps (position INTEGER PRIMARY KEY, app_name TEXT, app_image TEXT, app_link TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertAdsData(JSONObject result, String updateTime) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("result", result.toString());
        values.put("my_update_time", updateTime);
        // All three tables are emptied before the new row goes in, so a reply with fewer
        // placements or apps than the last leaves no old ones behind.
        db.delete("ads", null, null);
        db.delete("placement", null, null);
        db.delete("apps", null, null);
        db.insert("ads", null, values);
    }

    public void insertPlacementData(JSONObject placement) {
        ContentValues values = new ContentValues();
        // optString gives "" for a missing key, so a placement without a name is stored under ""
        // and each such one replaces the last.
        values.put("name", placement.optString("name"));
        values.put("placement_id", placement.optString("placement_id"));
        getWritableDatabase().insertWithOnConflict("placement", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertAppsData(JSONObject app, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        values.put("app_name", app.optString("app_name"));
        values.put("app_image", app.optString("app_image"));
        values.put("app_link", app.optString("app_link"));
        getWritableDatabase().insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the stored settings, a new bean (my_update_time "") while none are stored, or null
     * when the read fails.
     */
    public AdsBean selectAdsData() {
        // Any failure, such as text that does not parse as JSON, is printed and turns into null,
        // so callers must allow for null as well as for an empty bean.
        try {
            AdsBean bean = new AdsBean();
            Cursor cursor = getReadableDatabase().rawQuery("SELECT result, my_update_time FROM ads", null);
            if (cursor.moveToFirst()) {
                JSONObject result = new JSONObject(cursor.getString(0));
                bean.setActive_admob(result.optBoolean("active_admob"));
                bean.setActive_facebook(result.optBoolean("active_facebook"));
                bean.setActive_startapp(result.optBoolean("active_startapp"));
                bean.setReturn_ads(result.optBoolean("return_ads"));
                bean.setSplash_ads(result.optBoolean("splash_ads"));
                bean.setAuto_inter(result.optBoolean("auto_inter"));
                bean.setIs_admob_banner(result.optBoolean("is_admob_banner"));
                bean.setIs_admob_inter(result.optBoolean("is_admob_inter"));
                bean.setIs_admob_mrect(result.optBoolean("is_admob_mrect"));
                bean.setIs_admob_native(result.optBoolean("is_admob_native"));
                bean.setIs_fb_banner(result.optBoolean("is_fb_banner"));
                bean.setIs_fb_inter(result.optBoolean("is_fb_inter"));
                bean.setIs_fb_mrect(result.optBoolean("is_fb_mrect"));
                bean.setIs_fb_native(result.optBoolean("is_fb_native"));
                bean.setIs_startapp_banner(result.optBoolean("is_startapp_banner"));
                bean.setIs_startapp_inter(result.optBoolean("is_startapp_inter"));
                bean.setIs_startapp_mrect(result.optBoolean("is_startapp_mrect"));
                bean.setIs_startapp_native(result.optBoolean("is_startapp_native"));
                bean.setAuto_time(result.optInt("auto_time"));
                bean.setFailed_request(result.optInt("failed_request"));
                bean.setAdmobAppid(result.optString("admobAppid"));
                bean.setStartapp_app(result.optString("startapp_app"));
                // The null fallback keeps tiny_url null when the key is absent, where the other
                // strings become "".
                bean.setTiny_url(result.optString("tiny_url", null));
                bean.setMy_update_time(cursor.getString(1));
            }
            cursor.close();
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when no placement has that name; the name in the bean is the argument, not a
     * stored value.
     */
    public PlacementBean selectPlacementData(String name) {
        PlacementBean bean = null;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT placement_id FROM placement WHERE name = ?", new String[]{name});
        if (cursor.moveToFirst()) {
            bean = new PlacementBean();
            bean.setName(name);
            bean.setPlacement_id(cursor.getString(0));
        }
        cursor.close();
        return bean;
    }

    public ArrayList<AppsBean> selectAppData() {
        ArrayList<AppsBean> apps = new ArrayList<>();
        // ORDER BY position returns the apps in the order of the positions the caller gave, gaps
        // allowed; an empty table gives an empty list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT app_name, app_image, app_link FROM apps ORDER BY position", null);
        while (cursor.moveToNext()) {
            AppsBean bean = new AppsBean();
            bean.setAppName(cursor.getString(0));
            bean.setAppImage(cursor.getString(1));
            bean.setAppLink(cursor.getString(2));
            apps.add(bean);
        }
        cursor.close();
        return apps;
    }
}
