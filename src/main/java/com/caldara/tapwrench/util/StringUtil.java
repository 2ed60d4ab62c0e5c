package com.caldara.tapwrench.util;

import android.text.Html;
import android.text.Spanned;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern YOUTUBE_IFRAME = Pattern.compile(
            "<iframe[^>]*?src=\"(?:https?:)?//(?:www\\.)?youtube(?:-nocookie)?\\.com/embed/([A-Za-z0-9_-]+)[^\"]*\"[^>]*>\\s*</iframe>",
            Pattern.CASE_INSENSITIVE);

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A TextView cannot play embedded YouTube players, so each embed becomes a link to the video
     * with the given text.
     */
    public static String replaceYouTubeEmbeds(String html, String linkText) {
        if (html == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_IFRAME.matcher(html);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String link = String.format(Locale.US, "<a href=\"https://www.youtube.com/watch?v=%s\">%s</a>", matcher.group(1), linkText);
            matcher.appendReplacement(result, Matcher.quoteReplacement(link));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The URL of an asset: the assets base URL, "/" and the file key (which may carry a query,
     * e.g. "key.jpg?w=200&h=200").
     */
    public static String assetURLWithSuffix(String fileKeyWithSuffix) {
        return String.format(Locale.US, "%s/%s", AppConfig.getAssetsBaseURL(), fileKeyWithSuffix);
    }
}
