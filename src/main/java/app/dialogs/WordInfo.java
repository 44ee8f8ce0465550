/*
 * Plain record of one word in a list: its index, its text, and found and selected flags.
 */
package app.dialogs;

public class WordInfo {

    public int index = 0;
    public String text = "";
    public boolean found = false;
    public boolean selected = false;

    //---------------------------------------------
    public WordInfo() {
    }

    //---------------------------------------------
    // copies index, text and found; selected stays false
    public WordInfo(WordInfo source) {
        // The source must not be null.
        index = source.index;
        text = source.text;
        found = source.found;
    }

    //---------------------------------------------
    public WordInfo(int index, String text) {
        // found and selected keep their false defaults.
        this.index = index;
        this.text = text;
    }
}
