// Stand-in for the host program's page being published: keeps the HTML that a component writes into
// its head and its own place, so that a run can print it.
package com.almenix.nfc.api;

public class DPage {
    private String headHtml = "";
    private final StringBuilder html = new StringBuilder();

    public void setBetweenHeadTagsHTML(String text) {
        headHtml = text;
    }

    public String getBetweenHeadTagsHTML() {
        return headHtml;
    }

    public void appendHTML(String text) {
        html.append(text);
    }

    public String getHTML() {
        return html.toString();
    }
}
