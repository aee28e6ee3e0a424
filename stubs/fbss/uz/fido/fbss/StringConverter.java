package uz.fido.fbss;

/**
 * Stand-in for the maker's smart-search library (uz.fido.fbss): Cyrillic to Latin letters.
 */
public class StringConverter {
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяўқғҳ";
    private static final String[] UZBEK = {"a", "b", "v", "g", "d", "e", "yo", "j", "z", "i", "y", "k", "l", "m", "n",
            "o", "p", "r", "s", "t", "u", "f", "x", "ts", "ch", "sh", "sh", "", "i", "", "e", "yu", "ya", "o'", "q", "g'", "h"};
    private static final String[] RUSSIAN = {"a", "b", "v", "g", "d", "e", "yo", "zh", "z", "i", "y", "k", "l", "m", "n",
            "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya", "u", "k", "g", "kh"};

    /**
     * Cyrillic letters in their Uzbek Latin spelling ("Хўжаев" gives "Xo'jaev"); everything else is
     * kept as it is.
     */
    public static String convertToLatin(String text) {
        return convertToLatin(text, false, 'U');
    }

    /**
     * With translate set and lang 'R', the letters whose Russian Latin spelling differs from the
     * Uzbek one take the Russian spelling ("Хўжаев" gives "Khuzhaev"); otherwise as
     * convertToLatin(text).
     */
    public static String convertToLatin(String text, boolean translate, char lang) {
        String[] latin = translate && lang == 'R' ? RUSSIAN : UZBEK;
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            int i = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (i < 0) {
                sb.append(c);
            } else if (Character.isUpperCase(c) && !latin[i].isEmpty()) {
                sb.append(Character.toUpperCase(latin[i].charAt(0))).append(latin[i], 1, latin[i].length());
            } else {
                sb.append(latin[i]);
            }
        }
        return sb.toString();
    }
}
