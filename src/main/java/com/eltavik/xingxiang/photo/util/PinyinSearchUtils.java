/*
 * Reads ID photo specs from the LitePal database. By-type queries filter in the database. search
 * loads every spec outside type 0 and filters in memory, converting each title to full pinyin and
 * initials on every call, so a key can match Chinese characters, toneless pinyin or first letters.
 */
package com.eltavik.xingxiang.photo.util;

import com.eltavik.xingxiang.photo.entity.IdPhotoModel;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Queries the stored ID photo specs by type, or by text matched against the title and its pinyin.
 */
public final class PinyinSearchUtils {

    /**
     * The specs of one type, in stored order.
     */
    public static List<IdPhotoModel> queryByType(int type) {
        return LitePal.where("type = ?", String.valueOf(type)).find(IdPhotoModel.class);
    }

    /**
     * The specs whose title, full pinyin or pinyin initials contain key, ignoring case. The hot
     * list (type 0) only repeats specs of the other types, so it is left out.
     */
    public static List<IdPhotoModel> search(String key) {
        // Locale.ROOT keeps case folding the same whatever the device locale.
        String lowerKey = key.toLowerCase(Locale.ROOT);
        List<IdPhotoModel> result = new ArrayList<>();
        for (IdPhotoModel model : LitePal.where("type != ?", "0").find(IdPhotoModel.class)) {
            // The title is lowered so that its Latin letters compare in the same case as the
            // pinyin and the key.
            String title = model.getTitle().toLowerCase(Locale.ROOT);
            String[] pinyin = toPinyin(title);
            // Example: for the title 二寸 the full pinyin is "ercun" and the initials are "ec". Keys
            // "二寸", "cun" or "ec" therefore all match.
            if (title.contains(lowerKey) || pinyin[0].contains(lowerKey) || pinyin[1].contains(lowerKey)) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * The full pinyin and the initials of text; characters without pinyin are kept as they are.
     */
    private static String[] toPinyin(String text) {
        // Lower case, no tone marks, and ü written as v, so keys can be typed on a plain keyboard.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // Characters that are not Chinese come back as null and are copied unchanged
                // below.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings == null || readings.length == 0) {
                full.append(c);
                initials.append(c);
            } else {
                // A character with several readings always takes the first one, so a key spelled
                // with one of its other readings does not match.
                full.append(readings[0]);
                initials.append(readings[0].charAt(0));
            }
        }
        return new String[]{full.toString(), initials.toString()};
    }
}
