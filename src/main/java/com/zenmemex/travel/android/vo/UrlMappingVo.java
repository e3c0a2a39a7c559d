package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A URL mapping rule from the sign-in answer (mapping_rules): a URL that matches the rule is
 * handled by the app action the rule names instead of being opened as a web page. The rules are
 * stored in the database; VipDescV6Activity queries the column "match" for the regular-expression
 * rules.
 */
@DatabaseTable(tableName = "url_mapping")
public class UrlMappingVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** value of match for a rule whose url is a regular expression */
    private static final String MATCH_REGX = "regx";

    /** primary key, assigned by the database */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * how url is matched: "regx" when url is a regular expression that the whole address must
     * match; any other value (or none) when url is a plain address
     */
    @DatabaseField
    private String match;

    /** the URL pattern of the rule */
    @DatabaseField
    private String url;

    /** the app action that handles a matching URL */
    @DatabaseField
    private String action;

    public String getAction() {
        return action;
    }

    /**
     * Finds the first rule that matches the url, in list order.
     *
     * A "regx" rule matches when the whole url matches its regular expression (a rule whose
     * expression does not compile matches nothing). A plain rule matches when the url is the
     * rule's address, leaving out the scheme, the query and the fragment and ignoring case: the
     * rule "http://js.api/openProduct" matches "zenmemex://js.api/openProduct?id=1".
     *
     * @return the matching rule, or null when none matches or the list or the url is null
     */
    public static UrlMappingVo getUrlAction(List<UrlMappingVo> mappings, String url) {
        if (mappings == null || url == null) {
            return null;
        }
        for (UrlMappingVo mapping : mappings) {
            if (mapping != null && mapping.matches(url)) {
                return mapping;
            }
        }
        return null;
    }

    private boolean matches(String target) {
        if (url == null || url.length() == 0) {
            return false;
        }
        if (MATCH_REGX.equals(match)) {
            try {
                return Pattern.compile(url).matcher(target).matches();
            } catch (PatternSyntaxException e) {
                return false;
            }
        }
        return address(url).equalsIgnoreCase(address(target));
    }

    /** The url without its scheme, query and fragment. */
    private static String address(String url) {
        String result = url.trim();
        int end = result.length();
        int query = result.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = result.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        result = result.substring(0, end);
        int scheme = result.indexOf("://");
        if (scheme >= 0) {
            result = result.substring(scheme + 3);
        }
        return result;
    }
}
