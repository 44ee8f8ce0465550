/*
 * Keeps an ordered list of WordInfo rows in which a row with its selected flag set acts as a
 * separator, with merging, shallow copying and clearing of that list.
 */
package com.dorreza.wordsearchonline;

import app.dialogs.WordInfo;

import java.util.ArrayList;

public class EntryList {
    public ArrayList<WordInfo> entries = new ArrayList<WordInfo>();

    //removes found entries, then appends copies of the source's entries
    void mergeFrom(EntryList source) {
        int i;
        // Walks from the end so that removing index i never shifts a row that is still to be
        // checked.
        for (i = entries.size() - 1; i >= 0; i--) {
            WordInfo row = entries.get(i);
            if (row.found) {
                entries.remove(i);
            }
        }

        if (source != null) {
            for (i = 0; i < source.entries.size(); i++) {
                WordInfo row = new WordInfo(source.entries.get(i));
                entries.add(row);
            }
        }
    }

    //appends a separator row unless the last row already is one
    public void addSeparator() {
        if (entries.size() == 0 || entries.get(entries.size() - 1).selected == false) {
            WordInfo row = new WordInfo(0, "");
            row.selected = true;
            entries.add(row);
        }
    }

    public void removeSeparator() {
        if (entries.size() >= 1 && entries.get(entries.size() - 1).selected) {
            entries.remove(entries.size() - 1);
        }
    }

    void copyFrom(EntryList source) {
        entries.clear();
        // Shares the source's WordInfo objects rather than copying them as mergeFrom does; source
        // must not be null here.
        entries.addAll(source.entries);
    }

    public void clear() {
        if (entries != null) {
            entries.clear();
        }
    }
}
