// Stand-in for the maker's query framework (not the real library): 1-based start (below 1 is 1), 0 = no limit.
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
