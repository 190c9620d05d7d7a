// Stand-in for the maker's messaging framework (not the real library).
package com.adventnet.mfw.message;

public interface MessageListener
{
    void onMessage(Object message);
}
