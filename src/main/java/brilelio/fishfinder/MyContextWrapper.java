/*
 * Builds, from a context, a copy whose configuration carries the given locale, so resources
 * resolved through the returned wrapper use that language.
 */
package brilelio.fishfinder;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives an activity a context whose resources use the app's chosen locale.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // Copying the configuration leaves the base context's own configuration unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
