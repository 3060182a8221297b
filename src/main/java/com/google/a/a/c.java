package com.google.a.a;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

@GwtCompatible
class c {

    private static final Joiner a = Joiner.on("");

    /**
     * Each pass reads one top-level node with a fresh name list. The loop advances by the
     * characters that node consumed.
     */
    static ImmutableMap<String, b> a(CharSequence where) {
        ImmutableMap.Builder<String, b> builder = ImmutableMap.builder();
        for (int i = 0, len = where.length(); i < len; i += a(Lists.newLinkedList(), where.subSequence(i, len), builder)) {
        }
        return builder.build();
    }

    /**
     * Reads one node of the encoded trie, putting each joined, reversed name with its type
     * into the builder, and recursing into child nodes.
     *
     * @return number of characters read from the given sequence
     */
    private static int a(List<CharSequence> letters, CharSequence charSequence, ImmutableMap.Builder<String, b> parentBuilder) {
        int len = charSequence.length();
        int i = 0;
        char next = '\0';
        // '&' opens children without naming this node. With no delimiter, next stays '\0' and the
        // node stores nothing.
        for (; i < len; i++) {
            next = charSequence.charAt(i);
            if (next == '&' || next == '?' || next == '!' || next == ':' || next == ',') {
                break;
            }
        }
        // Segments are reversed and prepended, so the joined name runs child before parent:
        // "ba!dc,?" yields "ab" and "cdab".
        letters.add(0, b(charSequence.subSequence(0, i)));
        if (next == '!' || next == '?' || next == ':' || next == ',') { // these delimiters end a name
            String n = a.join(letters);
            if (n.length() > 0) {
                parentBuilder.put(n, b.a(next));
            }
        }
        i++; // skip the delimiter
        if (next != '?' && next != ',') { // '?' and ',' end this node, others have children
            while (i < len) {
                i += a(letters, charSequence.subSequence(i, len), parentBuilder);
                // Each child list must end in '?' or ','. Otherwise this read goes past the end
                // and throws.
                if (charSequence.charAt(i) == '?' || charSequence.charAt(i) == ',') {
                    i++; // skip the delimiter
                    break;
                }
            }
        }

        // Removing this node's segment restores the list for the next sibling.
        letters.remove(0);
        return i;
    }

    /**
     * Reverses a sequence of characters, keeping surrogate pairs in their order.
     *
     * @param sequence sequence to be reversed
     * @return the reversed sequence
     * @see Character#isSurrogatePair(char, char)
     */
    private static CharSequence b(CharSequence sequence) {
        int length = sequence.length();
        if (length <= 1) {
            return sequence;
        }
        char[] array = new char[length];
        array[0] = sequence.charAt(length - 1);
        for (int i = 1; i < length; i++) {
            array[i] = sequence.charAt(length - 1 - i);
            // Restores high-then-low order: reversing a, high, low gives high, low, a.
            if (Character.isSurrogatePair(array[i], array[i - 1])) {
                a(array, i - 1, i);
            }
        }
        return new String(array);
    }

    private static void a(char[] array, int a, int b) {
        char temp = array[a];
        array[a] = array[b];
        array[b] = temp;
    }

}
