// Stand-in for the maker's query framework (not the real library): start is a 1-based row position
// (below 1 means 1), count the most rows (0 means no limit).
package com.adventnet.ds.query;

public class Range
{
    private final int startIndex;
    private final int numOfObjects;

    public Range(int startIndex, int numOfObjects) {
        this.startIndex = Math.max(startIndex, 1);
        this.numOfObjects = numOfObjects;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumOfObjects() {
        return numOfObjects;
    }

    @Override
    public String toString() {
        return "Range(" + startIndex + "," + numOfObjects + ")";
    }
}
