package com.selrovel.pack.common;

public class CastFactory {
    private static final Cast PACK = new PackCast();

    /** "p" (msgpack-lite) is the only format; a reply may leave dt out. */
    public static Cast getCast(String dt) {
        return PACK;
    }
}
