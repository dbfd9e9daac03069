/*
 * Puts emoji images into an EditText and gives helpers around them. getDrawable turns a name into
 * a drawable from this app's own resources, and getEmojiArray lists names in that same form. build
 * takes a drawable and shows it as an image span after the given text. The only shared state is
 * the single instance handed out by shareInstance. imageScale is static and shrinks bitmaps by a
 * fixed factor, apart from the emoji text flow.
 */
package com.renletec.android.pizaiyang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

public class EmojiBuilder {

    /**
     * Starts null and is created on the first shareInstance call. Later calls get the same object,
     * which holds no other fields.
     */
    private static EmojiBuilder instance = null;

    public static EmojiBuilder shareInstance() {
        if (instance == null) {
            instance = new EmojiBuilder();
        }
        return instance;
    }

    /**
     * Replaces the whole content of et with descript followed by an image. For descript "Hi" the
     * text becomes "Hi[smile]", and the drawable covers characters 2 to 9. The placeholder
     * characters stay in the editable text, so reading et back gives "Hi[smile]", not the image.
     */
    public void build(EditText et, Drawable drawable, String descript) {
        // Resets the bounds to the drawable's own size, overriding any earlier bounds such as the
        // 10x10 set by getDrawable. ImageSpan draws the drawable within these bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置表情图片的显示大小
        // The seven characters of "[smile]" are what the image span hides. Both span ranges below
        // are computed from this same literal, so changing it here means changing it there too.
        String source = descript + "[smile]";// 该描述内容中有一处要显示表情，使用该文字替换
        SpannableString spannableString = new SpannableString(source);
        ImageSpan image = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The span starts at descript.length() and ends at that plus 7, so it covers exactly the
        // placeholder. With INCLUSIVE_EXCLUSIVE, text typed at the span's start joins it, while
        // text typed at its end stays outside.
        spannableString.setSpan(image, descript.length(), descript.length() + "[smile]".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Scales the text size of the same placeholder range by 1.2. The image itself is still
        // sized by the drawable's bounds.
        spannableString.setSpan(
                new RelativeSizeSpan(1.2f), descript.length(), descript.length() + "[smile]".length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Any text already in the field is discarded, because setText replaces it rather than
        // inserting at the cursor.
        et.setText(spannableString);
    }

    /**
     * Resolves a drawable by resource name within this app's package. For an unknown name
     * getIdentifier returns 0, and getDrawable(0) then throws Resources.NotFoundException, so
     * names must match real drawable resources.
     */
    public Drawable getDrawable(String emoji, Context context) {
        int resourceId = context.getResources().getIdentifier(emoji, "drawable", context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(resourceId);
        // A 10x10 box is only a default. build overwrites it with the intrinsic size before the
        // drawable is shown.
        drawable.setBounds(0,0, 10, 10);
        return drawable;
    }

    /**
     * Each call builds a new fixed-size list backed by an array: set works, but add or remove
     * throws UnsupportedOperationException. The order of names here is the order callers iterate
     * in.
     */
    public List<String> getEmojiArray() {
        return Arrays.asList(
                "partying_face",
                "smiling_face_with_sunglasses",
                "smiling_face_with_heart_eyes",
                "nerd_face",
                "grinning_face_with_smiling_eyes",
                "face_savoring_food",
                "cowboy_hat_face",
                "grimacing_face",
                "grinning_face",
                "grinning_face_with_sweat",
                "grinning_face_with_big_eyes",
                "hugging_face",
                "face_with_monocle",
                "face_blowing_a_kiss",
                "winking_face",
                "upside_down_face",
                "winking_face_with_tongue",
                "squinting_face_with_tongue",
                "smiling_face",
                "smiling_face_with_smiling_eyes",
                "smiling_face_with_halo",
                "smiling_face_with_3_hearts",
                "pleading_face",
                "shushing_face",
                "thinking_face",
                "zany_face",
                "relieved_face",
                "sad_but_relieved_face",
                "sleeping_face",
                "sleepy_face",
                "slightly_frowning_face",
                "slightly_smiling_face",
                "smirking_face",
                "sneezing_face",
                "star_struck",
                "tired_face",
                "unamused_face",
                "weary_face",
                "woozy_face",
                "zipper_mouth_face",
                "worried_face",
                "rolling_on_the_floor_laughing",
                "pensive_face",
                "neutral_face",
                "persevering_face",
                "money_mouth_face",
                "lying_face",
                "loudly_crying_face",
                "kissing_face",
                "kissing_face_with_smiling_eyes",
                "hushed_face",
                "kissing_face_with_closed_eyes",
                "grinning_squinting_face",
                "face_without_mouth",
                "face_with_tongue",
                "face_with_thermometer",
                "flushed_face",
                "frowning_face_with_open_mouth",
                "frowning_face",
                "fearful_face",
                "face_with_tears_of_joy",
                "face_with_raised_eyebrow",
                "face_with_rolling_eyes",
                "face_with_steam_from_nose",
                "drooling_face",
                "anguished_face",
                "angry_face",
                "beaming_face_with_smiling_eyes",
                "face_with_hand_over_mouth",
                "pouting_face",
                "pile_of_poo",
                "nauseated_face",
                "astonished_face",
                "cold_face",
                "confounded_face",
                "confused_face",
                "crying_face",
                "disappointed_face",
                "dizzy_face",
                "downcast_face_with_sweat",
                "exploding_head",
                "expressionless_face",
                "face_screaming_in_fear",
                "face_vomiting",
                "face_with_head_bandage",
                "face_with_medical_mask",
                "face_with_open_mouth",
                "face_with_symbols_on_mouth",
                "hot_face",
                "angry_face_with_horns",
                "anxious_face_with_sweat",
                "banana",
                "cooking",
                "clinking_beer_mugs",
                "brain",
                "egg",
                "hot_beverage",
                "pill",
                "rice_ball",
                "monkey_face",
                "hear_no_evil_monkey",
                "see_no_evil_monkey",
                "kissing_cat_face",
                "hatching_chick",
                "baby_chick",
                "pig_nose",
                "woman_shrugging_light_skin_tone",
                "woman_raising_hand_light_skin_tone",
                "woman_facepalming_light_skin_tone",
                "woman_dancing_light_skin_tone",
                "ok_hand_light_skin_tone",
                "clapping_hands_light_skin_tone",
                "waving_hand_light_skin_tone",
                "vulcan_salute_light_skin_tone",
                "victory_hand_light_skin_tone",
                "tongue",
                "thumbs_up_light_skin_tone",
                "thumbs_down_light_skin_tone",
                "skull",
                "middle_finger_light_skin_tone",
                "zombie",
                "man_zombie",
                "man_bald_light_skin_tone",
                "love_you_gesture_light_skin_tone",
                "leg_light_skin_tone",
                "index_pointing_up_light_skin_tone",
                "hand_with_fingers_splayed_light_skin_tone",
                "ghost",
                "folded_hands_light_skin_tone",
                "flexed_biceps_light_skin_tone",
                "eyes",
                "backhand_index_pointing_up_light_skin_tone",
                "backhand_index_pointing_right_light_skin_tone",
                "backhand_index_pointing_left_light_skin_tone",
                "backhand_index_pointing_down_light_skin_tone",
                "baby_light_skin_tone",
                "toilet",
                "red_envelope",
                "money_bag",
                "lipstick",
                "light_bulb",
                "hole",
                "hammer",
                "gem_stone",
                "candle",
                "bomb",
                "trade_mark",
                "no_one_under_eighteen",
                "japanese_prohibited_button",
                "japanese_discount_button",
                "heart_suit",
                "direct_hit",
                "broken_heart",
                "biohazard",
                "b_button_blood_type",
                "high_voltage",
                "tornado",
                "fire",
                "cloud",
                "cloud_with_rain",
                "rainbow",
                "rocket",
                "motorcycle",
                "high_speed_train",
                "helicopter",
                "flying_saucer",
                "ferry",
                "bus",
                "automobile",
                "airplane");
    }

    /**
     * The output size comes only from the fixed 0.35 factor on both axes. For example, a 200x100
     * bitmap becomes 70x35, and a 100x100 one becomes 35x35.
     */
    public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float scale_w = .35f;
        float scale_h = .35f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_w, scale_h);
        // Copies the whole source, from (0,0) at full width and height, through the scaling
        // matrix. The filter flag set to true smooths the downscaled pixels instead of sampling
        // the nearest ones.
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
    }
}
