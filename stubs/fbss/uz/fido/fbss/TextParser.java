package uz.fido.fbss;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's smart-search library (uz.fido.fbss), which no registry serves: splits a
 * text into its words.
 */
public class TextParser {
    private static final String APOSTROPHES = "'`\u2019\u02bb\u02bc";

    /**
     * The words of a text in lower case: runs of letters and digits. Apostrophes are dropped, so
     * "G'ulom" and "Gulom" give the same word; every other character separates words.
     */
    public char[][] parseText(String text) {
        List<char[]> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (char c : (text + " ").toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                word.append(Character.toLowerCase(c));
            } else if (APOSTROPHES.indexOf(c) < 0 && word.length() > 0) {
                words.add(word.toString().toCharArray());
                word.setLength(0);
            }
        }
        return words.toArray(new char[0][]);
    }
}
