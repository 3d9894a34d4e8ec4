package com.obtavan.room.door.word.prison.puzzle.adventure;

public abstract class StringIds {
    public static int stringIdOne;
    
    static {
        stringIdOne = 2131623936;
    }
}
