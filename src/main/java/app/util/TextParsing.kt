/*
 * Extracts or cleans up fragments of free text: cutting a description to its first sentence,
 * reading what follows a "[REQUIRED]" marker, unwrapping a CDATA section and parsing
 * comma-separated "key value" pairs.
 */
package app.util

import java.util.regex.Pattern

/**
 * Strip anything starting from first sentence delimiter character found.
 */
internal fun String.trimToFirstSentence() : String {
    if (this.length < 1) {
        return this
    }
    var finalDescription = this
    // Matches the shortest line-start prefix ending in '.', '!', '?' or a newline followed by
    // whitespace or end of input. The lookahead rejects a cut if a ')' appears later on the same
    // line. For example, "Works well. More (text)" fails to match and falls back to "Works well".
    val pattern = Pattern.compile("^.*?[.!?\n](?:\\s|\$)(?!.*\\))")
    val matcher = pattern.matcher(this)

    // If we found a matching sentence, use it; otherwise, cut at the first newline, '.', '?' or '!', tried in that order
    if (matcher.find()) {
        finalDescription = matcher.group(0).trim() // Get the matched sentence part
    } else {
        var index = this.indexOf("\n")
        if (index == -1) {
            index = this.indexOf(".")
        }
        if (index == -1) {
            index = this.indexOf("?")
        }
        if (index == -1) {
            index = this.indexOf("!")
        }
        // When none of the four delimiters occurs, the string is returned unchanged.
        if (index >= 0 && index < this.length) {
            finalDescription = this.substring(0, index).trim()
        }
    }

    return finalDescription
}

/**
 * The tag search ignores case, so "Foo [required] bar" yields "bar". Without the tag, null is
 * returned.
 */
internal fun String.getRequiredText():String? {
    val startTag = "[REQUIRED]"
    val startIndex = this.indexOf(startTag, 0, true)
    if (startIndex != -1) {
        val endIndex: Int = startIndex + startTag.length
        return this.substring(endIndex).trim()
    }
    return null
}

internal fun String.stripCdata() : String {
    val cdataStartIndex = this.indexOf("<![CDATA[")
    val cdataEndIndex = this.indexOf("]]>")
    var extractedContent: String = this
    if (cdataStartIndex != -1 && cdataEndIndex != -1) {
        // The offset 9 is the length of "<![CDATA[". If either marker is missing, the input is
        // returned as is.
        extractedContent = this.substring(cdataStartIndex + 9, cdataEndIndex)
    }
    return extractedContent
}

/**
 * Example: "a 1, b 2, c" gives [(a, 1), (b, 2)]. Entries that do not split into exactly two tokens
 * on single spaces are skipped, including "a  1" with two spaces.
 */
internal fun String.parseKeyValuePairs(): List<Pair<String, String>>? {
    val pairs = this.split(',')
    if (pairs.isEmpty()) {
        return null
    }
    val result = mutableListOf<Pair<String, String>>()
    for (pair in pairs) {
        val tokens = pair.trim().split(' ')
        if (tokens.size != 2) continue
        result.add(Pair(tokens[0].trim(), tokens[1].trim()))
    }
    return result
}
