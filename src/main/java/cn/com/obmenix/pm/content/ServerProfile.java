/*
 * Plain holder for one server environment: its label, its address strings and a host and port
 * pair.
 */
package cn.com.obmenix.pm.content;

public class ServerProfile {

    public String environment = "";

    public String address;
    public String fullAddress;

    public Addr addr = new Addr();

    public static class Addr {
        public String host;
        public int port;
    }
}
