package uz.fido.fbss;

/**
 * Stand-in for the maker's smart-search library (uz.fido.fbss): plain matching of parsed words.
 */
public class TextMatch {

    /**
     * Every query word must begin a word of the name, each name word serving one query word, in any
     * order. Returns 0 when one does not; else the share of the name's letters that the query
     * covers (1..100), so closer names rank higher.
     */
    public static int matches(char[][] name, char[][] query) {
        int total = 0;
        for (char[] word : name) total += word.length;
        if (query.length == 0 || total == 0) return 0;

        boolean[] used = new boolean[name.length];
        int covered = 0;
        for (char[] q : query) {
            int best = -1;
            for (int j = 0; j < name.length; j++)
                if (!used[j] && startsWith(name[j], q) && (best < 0 || name[j].length < name[best].length))
                    best = j;
            if (best < 0) return 0;
            used[best] = true;
            covered += q.length;
        }
        return Math.max(1, covered * 100 / total);
    }

    private static boolean startsWith(char[] word, char[] prefix) {
        if (prefix.length > word.length) return false;
        for (int i = 0; i < prefix.length; i++)
            if (word[i] != prefix[i]) return false;
        return true;
    }
}
