/*
 * Pairs a matched form's code and name with its similarity score, and orders results by that
 * score.
 */
package uz.fido.iabsclientws.model.search;

public class SearchResult implements Comparable<SearchResult> {
    private int formCode;
    private String formName;
    private int compareResult;

    public SearchResult(int formCode, int compareResult, String formName) {
        this.formCode = formCode;
        this.compareResult = compareResult;
        this.formName = formName;
    }

    public String getFormName() {
        return formName;
    }

    public int getFormCode() {
        return formCode;
    }

    public int getCompareResult() {
        return compareResult;
    }

    @Override
    public int compareTo(SearchResult o) {
        // The arguments are swapped so ordering is descending: with this at 90 and o at 75,
        // Integer.compare(75, 90) is negative, so this sorts first.
        return Integer.compare(o.getCompareResult(), compareResult);
    }
}
