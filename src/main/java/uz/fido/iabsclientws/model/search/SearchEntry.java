/*
 * Wraps one searchable name with its form code and tokenizes it twice when constructed, once by
 * plain Latin conversion and once by the converter's (true, 'R') variant. Every search can then
 * compare against both forms without parsing them again, and any parsing exception reaches the
 * caller.
 */
package uz.fido.iabsclientws.model.search;

import uz.fido.fbss.StringConverter;
import uz.fido.fbss.TextParser;

public class SearchEntry {
    String name;
    char[][] rawName;
    char[][] translatedName;
    int formCode;

    public SearchEntry(String name, int formCode, TextParser textParser) throws Exception {
        this.name = name;
        this.formCode = formCode;
        rawName = textParser.parseText(StringConverter.convertToLatin(name));
        translatedName = textParser.parseText(StringConverter.convertToLatin(name, true, 'R'));
    }

    public char[][] getTranslatedName() {
        return translatedName;
    }

    public String getName() {
        return name;
    }

    public char[][] getRawName() {
        return rawName;
    }

    public int getFormCode() {
        return formCode;
    }
}
