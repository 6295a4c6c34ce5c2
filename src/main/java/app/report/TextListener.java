/*
 * Callback interface that hands one String to its implementer's onText.
 */
package app.report;

public interface TextListener {
    void onText(String text);
}
