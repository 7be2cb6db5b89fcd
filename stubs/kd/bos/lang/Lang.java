/*
 * Stand-in of the host platform: the language ids.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
