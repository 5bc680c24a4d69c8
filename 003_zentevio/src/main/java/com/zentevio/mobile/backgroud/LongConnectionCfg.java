/*
 * Data holder for long-connection setup: a ticket string and a Server record. Every field is null
 * until its setter runs, and the numbers are boxed Integers, so unboxing an unset value to int
 * throws NullPointerException. Callers should check for null first.
 */
package com.zentevio.mobile.backgroud;

import com.zentevio.mobile.library.base.NotObscure;

public class LongConnectionCfg implements NotObscure {
    /**
     * Ticket and server are independent: setting one neither requires nor validates the other.
     */
    private String ticket = null;
    private Server server = null;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    /**
     * Holds one server's domain, four ports (admin, HTTP bind, RPC, socket) and the online and
     * max-online counts. Nothing here compares the counts, so online is not kept at or below
     * maxOnline.
     */
    public static class Server implements NotObscure{
        private Integer adminPort;
        private String domain;
        private Integer httpBindPort;
        private Integer maxOnline;
        private Integer online;
        private Integer rpcPort;
        private Integer sockPort;

        public Integer getAdminPort() {
            return adminPort;
        }

        public void setAdminPort(Integer adminPort) {
            this.adminPort = adminPort;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public Integer getHttpBindPort() {
            return httpBindPort;
        }

        public void setHttpBindPort(Integer httpBindPort) {
            this.httpBindPort = httpBindPort;
        }

        public Integer getMaxOnline() {
            return maxOnline;
        }

        public void setMaxOnline(Integer maxOnline) {
            this.maxOnline = maxOnline;
        }

        public Integer getOnline() {
            return online;
        }

        public void setOnline(Integer online) {
            this.online = online;
        }

        public Integer getRpcPort() {
            return rpcPort;
        }

        public void setRpcPort(Integer rpcPort) {
            this.rpcPort = rpcPort;
        }

        public Integer getSockPort() {
            return sockPort;
        }

        public void setSockPort(Integer sockPort) {
            this.sockPort = sockPort;
        }
    }
}
