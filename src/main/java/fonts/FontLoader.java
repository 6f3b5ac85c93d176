/*
 * Parses an XML resource and, for each font element, creates a Typeface from its asset path and
 * caches it by name in a static map kept across calls. load is synchronized on the class, so
 * parallel callers cannot interleave their changes to the map.
 */
package fonts;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font listed in an XML resource (&lt;font name="..." path="asset path"/&gt;) once for
 * the whole process.
 */
public final class FontLoader {
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public static synchronized void load(Context context, int xmlRes) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG && "font".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    // An already cached name is skipped, so later resources cannot replace an
                    // earlier font of the same name.
                    if (!FONTS.containsKey(name)) {
                        FONTS.put(name, Typeface.createFromAsset(context.getAssets(), parser.getAttributeValue(null, "path")));
                    }
                }
            }
        } catch (Exception e) {
            Log.w("FontLoader", "Unable to load fonts", e);
        }
    }
}
