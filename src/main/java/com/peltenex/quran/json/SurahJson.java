/*
 * Converts Surah objects to and from compact JSON with four keys: sn for the transliterated name,
 * si for the index, sa for the verse ID and ac for the verse count. A list is stored as one string
 * of JSON objects joined by '@'; toJsonList writes it and parseList reads it back. JSON errors are
 * swallowed, so single conversions return null or a partly filled Surah, and list entries that
 * fail are dropped.
 */
package com.peltenex.quran.json;

import com.peltenex.quran.data.Surah;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurahJson {

    /**
     * The verse ID comes from the parameter rather than from the surah, so the caller decides
     * which position is stored. Returns null if building the JSON fails.
     */
    public static String toJson(Surah surah, long verseID) {

        try {
            JSONObject json = new JSONObject();
            json.put("sn", surah.getNameTrans());
            json.put("si", surah.getIndex());
            json.put("sa", verseID);
            json.put("ac", surah.getAyas());

            return json.toString();
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * Never returns null. On malformed text it returns the Surah with whatever fields were set
     * before the exception.
     */
    public static Surah fromJson(String text) {

        Surah surah = new Surah();

        try {
            JSONObject json = new JSONObject(text);

            surah.set_name_trans(json.getString("sn"));
            surah.set_index((int) json.getLong("si"));// surahId

            surah.set_ayas((int) json.getLong("sa"));

            // Runs after the sa value is set, so the verse count ends up as the ac value.
            surah.set_ayas((int) json.getLong("ac"));


            surah.setVerseID((int) json.getLong("sa"));

        } catch (JSONException e) {

        }

        return surah;
    }

    // Parses '@'-separated JSON entries into a list of surahs
    public static List<Surah> parseList(String json) {
        // A null string or one shorter than three characters gives null, not an empty list.
        if (json == null || json.length() < 3)
            return null;

        String[] jsonItems = json.split("@");
        List<Surah> tracks = new ArrayList<>();

        // Each '@'-separated piece is parsed on its own, so a bad entry is skipped and the rest
        // are still returned.
        for (String jsonItem : jsonItems) {

            try {
                Surah surah = new Surah();
                JSONObject object = new JSONObject(jsonItem);
                surah.set_name_trans(object.getString("sn"));
                surah.set_index((int) object.getLong("si"));
                surah.setVerseID((int) object.getLong("sa"));
                surah.set_ayas((int) object.getLong("ac"));


                tracks.add(surah);


            } catch (JSONException e) {
            }
        }

        return tracks;
    }

    public static String toJsonList(List<Surah> list) {

        // list must be non-null; an empty list gives null rather than an empty string.
        int listSize = list.size();
        String result = null;

        if (listSize == 0)
            return null;

        for (Surah item : list) {
            try {
                JSONObject json = new JSONObject();
                json.put("sn", item.getNameTrans());
                json.put("si", item.getIndex());
                json.put("sa", item.getVerseID());
                json.put("ac", item.getAyas());

                // Two items produce {"sn":…}@{"sn":…}. The first item has no leading separator,
                // which matches how parseList splits.
                if (result == null)
                    result = json.toString();
                else
                    result += "@" + json.toString();

            } catch (JSONException e) {

            }
        }
        return result;
    }

}
