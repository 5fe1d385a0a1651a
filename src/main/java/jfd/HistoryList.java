/*
 * Holds distinct, trimmed strings with a cursor idx that wraps at both ends, so next and prev
 * cycle through the entries.
 */
package jfd;

import java.util.ArrayList;

final class HistoryList {
    ArrayList<String> list = new ArrayList<String>();
    int idx = 0;

    public HistoryList() {
    }

    void clear() {
        list.clear();
        idx = 0;
    }
    
    void top() { idx = 0; }
    void last() { idx = normal(list.size() - 1); }
    void next() { idx = normal(++ idx); }
    void prev() { idx = normal(-- idx); }
    String cur() {
        if(list.size() == 0) return null;
        return list.get(idx);
    }

    /**
     * Wraps x into range: with 3 entries, 3 becomes 0 and -1 becomes 2; with no entries, both give
     * 0.
     */
    int normal(int x) {
        if(x >= list.size()) x =0;
        if(x < 0) x = list.size() - 1;
        if(x == - 1) x = 0; // list.size() == 0
        return x;
    }

    /**
     * An entry already present is not added again; the cursor just moves to it.
     */
    void push(String s) {
        s = s.trim();
        if(s.isEmpty()) return;
        if(list.contains(s)) {
            idx = list.indexOf(s);
            return;
        }
        list.add(s);
        last();
    }

    /**
     * Returns the entry at the cursor and moves the cursor back one, wrapping; the entry stays in
     * the list.
     */
    String pop() {
        if(list.size() == 0) return "";
        String s = list.get(idx);
        prev();
        return s;
    }

    public void add(String s) {
        s = s.trim();
        if(s.isEmpty()) return;
        if(list.contains(s)) return;
        list.add(s);
    }

    public void remove(String s) {
        if(list.contains(s)) {
            list.remove(s);
            idx = normal(idx);
            return;
        }
    }

    public int maxByteLen() {
        int max = 0;
        for(String s : list) {
            int l = Util.getByteLen(s);
            if(max < l) max = l;
        }
        return max;
    }
}
