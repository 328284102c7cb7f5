/*
 * Pulls pieces out of XML text by literal string search, not parsing: each helper finds the first
 * exact opening tag and trims at the next matching closing tag if present. Tags with attributes or
 * inner whitespace never match, and the methods share no state.
 */
package com.torlano.torlano.utils;

import java.util.ArrayList;
import java.util.List;

public class XMLUtils {

    /**
     * Returned both for missing input and a missing tag, so callers cannot tell those apart from
     * an empty element.
     */
    public static String NO_REPSONSE = "";
    public static String SUCCESS_GLOBAL = "SUCCESS_GLOBAL";
    public static String CREATION_SUCCESS = "CREATION_SUCCESS";

    // extract response code
    public static String extractResponseCode(String xml) {

        if (xml.length() == 0) return NO_REPSONSE;

        int responseOffset = xml.indexOf("<responseCode>");

        // Skips the 14 characters of "<responseCode>"; with no closing tag the rest of the text is
        // returned.
        if (responseOffset == -1) return NO_REPSONSE;

        // extract
        String response = xml.substring(responseOffset + 14);

        int endOffset = response.indexOf("</responseCode>");
        if (endOffset != -1) {
            response = response.substring(0, endOffset);
        }

        return response;
    }

    // extract the first named tag, including its opening and closing tags
    public static String extractNamedTag(String xml, String tagName) {

        if (xml.length() == 0) return "";

        int responseOffset = xml.indexOf("<" + tagName + ">");

        if (responseOffset == -1) return "";

        // extract
        String response = xml.substring(responseOffset);

        int endOffset = response.indexOf("</" + tagName + ">");


        // endOffset counts from the opening tag, so for tag "a" in "<a>x</a>" the cut is 4+1+3=8,
        // just past "</a>".
        if (endOffset != -1) {
            // 3 for the '>' + '<' + '/'
            response = response.substring(0, endOffset + tagName.length() + 3);
        }

        return response;
    }

    public static List<String> extractNamedTags(String xml, String tagName) {

        List<String> result = new ArrayList<>();

        if (xml.length() == 0) return result;


        int responseOffset = -2;

        // Each pass drops input through the found element, so matches come in document order and
        // never overlap.
        do {
            responseOffset = xml.indexOf("<" + tagName + ">");

            if (responseOffset != -1) {
                // extract
                String response = xml.substring(responseOffset);

                int endOffset = response.indexOf("</" + tagName + ">");
                if (endOffset != -1) {
                    // 3 for the '>' + '<' + '/'
                    response = response.substring(0, endOffset + tagName.length() + 3);
                    xml = xml.substring(responseOffset + endOffset + tagName.length() + 3);
                } else {
                    // no closing tag: skip past the opening tag and keep searching
                    xml = xml.substring(responseOffset + tagName.length() + 2);
                }

                // An unclosed match is still added, holding all remaining text.
                result.add(response);
            } else {
                break;
            }

        } while (responseOffset != -1 && xml.length() != 0);

        return result;
    }

    // extract the text between the opening and closing tag
    public static String extractValueFromTag(String xml, String tag) {

        // An empty tag would search for "<>", so it is rejected first.
        if (xml.length() == 0 || "".equals(tag)) return NO_REPSONSE;

        int responseOffset = xml.indexOf("<" + tag + ">");

        if (responseOffset == -1) return NO_REPSONSE;

        // extract
        String response = xml.substring(responseOffset + tag.length() + 2);

        // For "<id>7</id>" the value starts 4 characters in and ends at "</id>", giving "7".
        int endOffset = response.indexOf("</" + tag + ">");
        if (endOffset != -1) {
            response = response.substring(0, endOffset);
        }

        return response;
    }
}
