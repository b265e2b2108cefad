package com.alibaba.bee;

/**
 * Generates the key of an encrypted database.
 */
public interface CipherGenerator {

    String generate();
}
