/*
 * Holds a string and prints it wrapped in angle brackets.
 */
package markup

class BracketedString(val text: String) {
    override fun toString(): String {
        // Empty text yields "<>".
        return "<$text>"
    }
}
