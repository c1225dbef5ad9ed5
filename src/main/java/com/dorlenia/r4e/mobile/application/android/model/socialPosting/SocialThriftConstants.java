/*
 * Shared string constants for social source IDs, display names, filter keys and sort keys, plus
 * four public static maps keyed by source ID. Static blocks fill the maps when the class
 * initializes. The maps stay mutable, so any code can change them for the whole process.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import java.util.HashMap;

public class SocialThriftConstants {
    public static final String SOCIAL_MODULE_ID_FILTER = "social-monitoring";
    public static final String SOURCE_ID_FACEBOOK = "FACEBOOK";
    public static final String SOURCE_ID_TWITTER = "TWITTER";
    public static final String SOURCE_ID_GOOGLE_PLUS = "GOOGLE_PLUS";
    public static final String SOURCE_ID_GOOGLE_PLACES = "GOOGLE_PLACES";
    public static final String SOURCE_ID_YOUTUBE = "YOUTUBE";
    public static final String SOURCE_ID_INSTAGRAM = "INSTAGRAM";
    public static final String SOURCE_NAME_FACEBOOK = "Facebook";
    public static final String SOURCE_NAME_TWITTER = "Twitter";
    public static final String SOURCE_NAME_GOOGLE_PLACES = "Google";
    public static final String SOURCE_NAME_GOOGLE_PLUS = "Google Plus";
    public static final String SOURCE_NAME_YOUTUBE = "YouTube";
    public static final String SOURCE_NAME_INSTAGRAM = "Instagram";
    public static final String FILTER_SKIP_MENTION_METADATA_MARSHALLING =
        "__s_skip_mentions_metadata__";
    public static final String FILTER_DATE_LAST_6_WEEKS = "last_6_weeks";
    public static final String SORT_CREATED = "created";
    public static final String SORT_LATEST_REPLY_TIME = "latestReplyTime";
    /**
     * Metric sort keys come in two sets with different values, such as tLikes here and likes under
     * the LOCATION names, so a key from one set cannot stand in for the other.
     */
    public static final String METRICS_SORT_BY_LIKES_FB = "tLikes";
    public static final String METRICS_SORT_BY_COMMENTS_FB = "tComments";
    public static final String METRICS_SORT_BY_SHARES_FB = "tShares";
    public static final String METRICS_SORT_BY_RETWEETS_TWITTER = "tRets";
    public static final String METRICS_SORT_BY_REPLIES_TWITTER = "tReps";
    public static final String METRICS_SORT_BY_FAVORITES_TWITTER = "tFavs";
    public static final String METRICS_SORT_BY_LOCATION_LIKES_FB = "likes";
    public static final String METRICS_SORT_BY_LOCATION_COMMENTS_FB = "comments";
    public static final String METRICS_SORT_BY_LOCATION_SHARES_FB = "shares";
    public static final String METRICS_SORT_BY_LOCATION_FAVORITES_TWITTER = "favs";
    public static final String METRICS_SORT_BY_LOCATION_REPLIES_TWITTER = "reps";
    public static final String METRICS_SORT_BY_LOCATION_RETWEETS_TWITTER = "rets";
    /**
     * Has an entry for each of the six source IDs, each pointing to a logo image address.
     */
    public static HashMap<String, String> source_logo_map = new HashMap<String, String>();
    /**
     * Holds five entries; SOURCE_ID_YOUTUBE has none, so a lookup for it returns null.
     */
    public static HashMap<String, String> source_name_map = new HashMap<String, String>();

    static {
        source_logo_map.put(SOURCE_ID_FACEBOOK, "https://app.vendor.example/rsrc/images/social/facebook.png");
        source_logo_map.put(SOURCE_ID_TWITTER, "https://app.vendor.example/rsrc/images/social/twitter.png");
        source_logo_map.put(SOURCE_ID_GOOGLE_PLUS, "https://app.vendor.example/rsrc/images/social/google_plus.png");
        source_logo_map.put(SOURCE_ID_YOUTUBE, "https://app.vendor.example/rsrc/images/social/youtube.png");
        source_logo_map.put(SOURCE_ID_INSTAGRAM, "https://app.vendor.example/rsrc/images/social/instagram.png");
        source_logo_map.put(SOURCE_ID_GOOGLE_PLACES, "https://app.vendor.example/rsrc/images/social/editor/gmb.png");
    }

    static {
        source_name_map.put(SOURCE_ID_FACEBOOK, SOURCE_NAME_FACEBOOK);
        source_name_map.put(SOURCE_ID_TWITTER, SOURCE_NAME_TWITTER);
        source_name_map.put(SOURCE_ID_GOOGLE_PLUS, SOURCE_NAME_GOOGLE_PLUS);
        source_name_map.put(SOURCE_ID_INSTAGRAM, SOURCE_NAME_INSTAGRAM);
        source_name_map.put(SOURCE_ID_GOOGLE_PLACES, SOURCE_NAME_GOOGLE_PLACES);
    }

    /**
     * Declared between the blocks because Java runs static initializers in textual order; calling
     * put on this field above its declaration would be an illegal forward reference.
     */
    public static HashMap<String, Long> sourceToImageSizeMap = new HashMap<String, Long>();

    static {
        // The values are multiples of 1048576: 4194304 is 4 × 1048576, 5242880 is 5 × and 8388608
        // is 8 ×. Only three source IDs have entries, so get returns null for any other, and
        // unboxing that null to long throws NullPointerException.
        sourceToImageSizeMap.put(SOURCE_ID_FACEBOOK, 4194304L);
        sourceToImageSizeMap.put(SOURCE_ID_TWITTER, 5242880L);
        sourceToImageSizeMap.put(SOURCE_ID_INSTAGRAM, 8388608L);
    }

    public static HashMap<String, Long> sourceToGIFImageSizeMap = new HashMap<String, Long>();

    static {
        // 10485760 is 10 × 1048576 and 15728640 is 15 ×; only two source IDs have entries here, so
        // get returns null for the rest.
        sourceToGIFImageSizeMap.put(SOURCE_ID_FACEBOOK, 10485760L);
        sourceToGIFImageSizeMap.put(SOURCE_ID_TWITTER, 15728640L);
    }


}
