/*
 * Shows a profile picture from a URL in an ImageView using Picasso. A null or empty URL shows the
 * default profile drawable right away. Loads use that same drawable as placeholder and on error,
 * and skip Picasso's disk cache.
 */
package com.renletec.android.pizaiyang.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.renletec.android.pizaiyang.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class HttpImageLoader {
    public void loadUrlImg(Context context, String imgUrl, ImageView profileImage) {
        if (imgUrl == null || imgUrl.equals("")) {
            profileImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_default_profile));
            return;
        }
        // URLs on this storage host are rebuilt from their last path segment: ".../dir/a.png"
        // becomes the oss_image_path string resource followed by "a.png". Query strings stay
        // attached to that segment.
        if (imgUrl.contains("https://oss-cn-shanghai.aliyuncs.com")) {
            String[] array = imgUrl.split("/");
            String filename = array[array.length - 1];
            imgUrl = context.getString(R.string.oss_image_path) + filename;
        } else if (imgUrl.equals("")) {
            Picasso.get().load(R.drawable.ic_default_profile).into(profileImage);
            return;
        }
        if (imgUrl != null) {
            Picasso.get().load(imgUrl)
                    .networkPolicy(NetworkPolicy.NO_STORE) // don't write the response to the disk cache
                    .placeholder(R.drawable.ic_default_profile)
                    .error(R.drawable.ic_default_profile)
                    .into(profileImage);
        }
        
    }
}
