/*
 * Mutable holder for two strings, set by the constructor and open to reassignment.
 */
package app.camera;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
