/*
 * Keeps named lists of pre-tokenized entries in memory and scores free text against them. load
 * builds entries and registers them under a name, replacing any earlier list with that name; a
 * search covers either one list or every loaded list. All paths funnel into the private search,
 * which tokenizes the query once, scores each entry with checkSimilarity and keeps positive
 * scores. Single-list calls then sort by descending score and cap the count at maxResult. Global
 * search passes one shared result list through each per-list call and sorts and caps only once, at
 * the end.
 */
package uz.fido.iabsclientws.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import uz.fido.fbss.SmartSearch;
import uz.fido.fbss.StringConverter;
import uz.fido.fbss.TextMatch;
import uz.fido.fbss.TextParser;
import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.search.SearchEntry;
import uz.fido.iabsclientws.model.search.SearchResult;
import uz.fido.iabsclientws.util.Util;

/**
 * SearchService class
 * <p>
 * This class contains list and textParser field and controls smartSearch.
 */
@Service
public class SearchService {
    private static final Logger logger = LoggerFactory.getLogger(SearchService.class);

    @Autowired
    private SmartSearch smartSearch;
    /**
     * A concurrent map lets loads and searches from different threads interleave, and load
     * replaces each value list whole.
     */
    private ConcurrentHashMap<String, List<SearchEntry>> lists = new ConcurrentHashMap<>();

    /**
     * One parser instance is shared by all entries and queries.
     */
    private static TextParser textParser = new TextParser();
    /**
     * Score threshold in percent, applied only in smart mode.
     */
    private int minPercent = 70;
    private int maxResult = 20;

    public Result load(String listName, String[] searchEntryNames, int[] formCodes) {

        try {
            List<SearchEntry> searchEntries = getSearchEntries(searchEntryNames, formCodes);

            // The list is registered only after every entry has parsed, so a failed load leaves
            // any earlier list under this name in place.
            lists.put(listName, searchEntries);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_LOADING_LISTNAME, "ERROR while loading listName:" + listName + " Error: " + e.getMessage());
        }

        return new Result(ErrorCodes.SUCCESS, "OK");
    }

    /**
     * An unknown name gives null, which the private search reports as ERROR_NOT_FOUND_LISTNAME.
     */
    public Result search(String listName, String text, String mode) {
        return search(lists.get(listName), text, mode);
    }

    public Result search(List<SearchEntry> list, String text, String mode) {
        List<SearchResult> searchResults = new ArrayList<>();
        return search(list, text, mode, searchResults, true);
    }

    public Result search(String text, String mode) {
        List<SearchResult> searchResults = new ArrayList<>();

        Result result = null;

        // Each call appends into searchResults. result ends up as the Result of the last list
        // searched, and its code and message are overwritten below.
        for (List<SearchEntry> list : lists.values())
            result = search(list, text, mode, searchResults, false);

        // Reached when no list is loaded.
        if (result == null) result = new Result();

        if (searchResults.size() == 0) {
            result.setCode(ErrorCodes.ERROR_NO__SIMILAR_ENTRY_FOUND);
            result.setMsg("[Global search] NO ANY similar entry FOUND!");
            return result;
        }

        result.setCode(ErrorCodes.SUCCESS);
        result.setMsg("OK");

        searchResults.sort(SearchResult::compareTo);

        if (searchResults.size() > maxResult)
            searchResults = searchResults.stream().limit(maxResult).collect(Collectors.toList());

        result.setResponseBody(searchResults);

        return result;
    }

    /**
     * A failure on any entry stops the loop and returns an error at once, and whatever was already
     * appended stays in searchResults. With doSort false, the unsorted and uncapped list becomes
     * the body and no empty check is made.
     */
    private Result search(List<SearchEntry> list, String text, String mode, List<SearchResult> searchResults, boolean doSort) {
        Result result = new Result(ErrorCodes.SUCCESS, "OK");
        boolean isSmart = "smart".equals(mode);

        if (list == null) {
            result.setCode(ErrorCodes.ERROR_NOT_FOUND_LISTNAME);
            result.setMsg("nothing found according to given listName: ");
            return result;
        }

        try {
            // The query gets only the plain Latin conversion, while entries carry both their raw
            // and translated forms.
            char[][] searchDataChars = textParser.parseText(StringConverter.convertToLatin(text));

            for (int i = 0; i < list.size(); i++) {
                try {
                    SearchEntry searchEntry = list.get(i);

                    int cmp = checkSimilarity(isSmart, searchDataChars, searchEntry.getRawName(), searchEntry.getTranslatedName());

                    // Zero means no match, and that includes smart scores below minPercent.
                    if (cmp > 0) {
                        searchResults.add(new SearchResult(searchEntry.getFormCode(), cmp, searchEntry.getName()));
                    }

                } catch (Exception e) {
                    logger.error(Util.stackTrace(e));
                    result.setCode(ErrorCodes.ERROR_CALCULATING_SIMILARITY);
                    result.setMsg("ERROR while calculating similarity in smartSearch: " + e.getMessage());
                    return result;
                }
            }

            if (doSort) {
                if (searchResults.size() == 0) {
                    result.setCode(ErrorCodes.ERROR_NO__SIMILAR_ENTRY_FOUND);
                    result.setMsg("NO ANY similar entry FOUND!");
                    return result;
                }
                searchResults.sort(SearchResult::compareTo);

                // Capping builds a new list, so only the body gets the trimmed copy and the
                // caller's list object keeps its full size.
                if (searchResults.size() > maxResult)
                    searchResults = searchResults.stream().limit(maxResult).collect(Collectors.toList());
            }

            result.setResponseBody(searchResults);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_SEARCHING);
            result.setMsg("ERROR while searching: " + e.getMessage());
        }

        return result;
    }

    /**
     * Names and form codes are paired by index. A shorter formCodes array throws
     * ArrayIndexOutOfBoundsException, which load reports, and extra form codes are ignored.
     */
    public List<SearchEntry> getSearchEntries(String[] searchEntryNames, int[] formCodes) throws Exception {
        List<SearchEntry> searchEntries = new ArrayList<>();
        for (int i = 0; i < searchEntryNames.length; i++)
            searchEntries.add(new SearchEntry(searchEntryNames[i], formCodes[i], textParser));
        return searchEntries;
    }

    /**
     * Scores the query against both tokenized forms of an entry and keeps the higher score. In
     * smart mode, scores of 65 and 72 give 72, which passes the 70 threshold, while 65 and 68 give
     * 0. Plain mode uses TextMatch.matches with the entry tokens first and applies no threshold.
     */
    private int checkSimilarity(boolean isSmart, char[][] searchDataChars, char[][] rawName, char[][] translatedRawName) throws Exception {

        boolean[][] foundFlags = null;

        if (isSmart) {
            // foundFlags is passed as null to both calls.
            int cmp1 = smartSearch.calcTextSimilarity(searchDataChars, rawName, 2, foundFlags);
            int cmp2 = smartSearch.calcTextSimilarity(searchDataChars, translatedRawName, 2, foundFlags);

            int result = Math.max(cmp1, cmp2);
            return result >= minPercent ? result : 0;

        } else {
            int cmp1 = TextMatch.matches(rawName, searchDataChars);
            int cmp2 = TextMatch.matches(translatedRawName, searchDataChars);

            return Math.max(cmp1, cmp2);
        }
    }
}
