package app.dialogs;

/**
 * All fields start at 0, empty text or false, so the no-argument constructor gives a blank entry.
 */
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
    public WordInfo(WordInfo inInfo) {
        index = inInfo.index;
        text = inInfo.text;
        found = inInfo.found;
    }

    //---------------------------------------------
    public WordInfo(int inIndex, String inDataText) {
        // found and selected keep their default false.
        this.index = inIndex;
        this.text = inDataText;
    }
}
