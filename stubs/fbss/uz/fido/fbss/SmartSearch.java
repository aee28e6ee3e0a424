package uz.fido.fbss;

import java.util.Arrays;

/**
 * Stand-in for the maker's smart-search library (uz.fido.fbss): similarity that tolerates typos.
 */
public class SmartSearch {

    /**
     * Pairs each query word with the unused name word nearest to it by edit distance (a wrong,
     * missing, extra or swapped letter costs 1). A pair more than maxTypos apart, or more than a
     * third of the longer word, does not count. The score (0..100) is 80 parts how much of the
     * query matched and 20 parts how much of the name it covers. foundFlags may be null; when given,
     * the row of each matched name word is set.
     */
    public int calcTextSimilarity(char[][] query, char[][] name, int maxTypos, boolean[][] foundFlags) {
        int queryLength = 0;
        int nameLength = 0;
        for (char[] word : query) queryLength += word.length;
        for (char[] word : name) nameLength += word.length;
        if (queryLength == 0 || nameLength == 0) return 0;

        boolean[] used = new boolean[name.length];
        double matched = 0;
        double covered = 0;
        for (char[] q : query) {
            int best = -1;
            double bestSimilarity = 0;
            for (int j = 0; j < name.length; j++) {
                if (used[j]) continue;
                int distance = distance(q, name[j]);
                int longer = Math.max(q.length, name[j].length);
                if (distance > maxTypos || distance * 3 > longer) continue;
                double similarity = 1 - (double) distance / longer;
                if (similarity > bestSimilarity) {
                    best = j;
                    bestSimilarity = similarity;
                }
            }
            if (best < 0) continue;
            used[best] = true;
            matched += q.length * bestSimilarity;
            covered += name[best].length * bestSimilarity;
            if (foundFlags != null && best < foundFlags.length && foundFlags[best] != null)
                Arrays.fill(foundFlags[best], true);
        }
        return (int) Math.round(80 * matched / queryLength + 20 * covered / nameLength);
    }

    /**
     * Edit distance with swaps of neighbouring letters (optimal string alignment).
     */
    private static int distance(char[] a, char[] b) {
        int[][] d = new int[a.length + 1][b.length + 1];
        for (int i = 0; i <= a.length; i++) d[i][0] = i;
        for (int j = 0; j <= b.length; j++) d[0][j] = j;
        for (int i = 1; i <= a.length; i++) {
            for (int j = 1; j <= b.length; j++) {
                int cost = a[i - 1] == b[j - 1] ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1])
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
            }
        }
        return d[a.length][b.length];
    }
}
