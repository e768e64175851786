/*
 * Plain mutable holder that pairs a name with extra text and holds no logic.
 */
package com.syvitia.util;

class NameEntry {

    public String name;
    public String extraText;

    public NameEntry(String name, String extraText) {
        this.name = name;
        this.extraText = extraText;
    }
}
