/*
 * Holds one piece of text for a widget entry, set at construction.
 */
package com.alrelor.zalvirio;

public class WidgetItem {
    public String text;
 
    public WidgetItem(String text) {
        this.text = text;
    }
}
