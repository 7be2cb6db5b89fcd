/*
 * Stand-in of the host platform: the current ISV, its id from the system property kd.isv.
 */
package kd.bos.isv;

public class ISVService {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv"));
    }
}
