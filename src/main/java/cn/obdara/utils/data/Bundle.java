package cn.obdara.utils.data;

import cn.obdara.entity.enums.LanguageEnum;
import cn.obdara.entity.storage.ApiPostStorage;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Texts of messages/Bundle in the language chosen in the settings; the language is read on every
 * call, so a changed setting shows up when the tool window is rebuilt.
 */
public class Bundle {

    private static final String BUNDLE = "messages.Bundle";

    private Bundle() {
    }

    /**
     * Parameters fill the {0} slots of the text.
     */
    public static String getString(String key, Object... params) {
        LanguageEnum language = ApiPostStorage.getInstance().getLanguage();
        // A key missing from every matching bundle file makes getString throw
        // MissingResourceException.
        Locale locale = Locale.forLanguageTag(language.getHeader());
        String text = ResourceBundle.getBundle(BUNDLE, locale).getString(key);
        // Without params the text is returned as is, so quotes and braces in it are not processed
        // by MessageFormat.
        if (params.length == 0) {
            return text;
        }
        return MessageFormat.format(text, params);
    }
}
