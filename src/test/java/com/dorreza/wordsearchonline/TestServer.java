/*
 * Shares one server across all tests: the synchronized start creates it on first use, then points
 * the app at its URL again on every call.
 */
package com.dorreza.wordsearchonline;

import app.net.block.BlockService;

import stubserver.GameServer;

/**
 * Starts the stand-in game server once, on a free loopback port with a 2 s countdown unless
 * "wso.countdown" is set, and points the app at it.
 */
public class TestServer {
    private static GameServer server;

    public static synchronized GameServer start() {
        if (server == null) {
            // This must come before start(0), because GameServer reads it when constructed.
            if (System.getProperty("wso.countdown") == null) System.setProperty("wso.countdown", "2");
            server = GameServer.start(0);
        }
        System.setProperty("wso.server", server.url());
        BlockService.server = server.url();
        return server;
    }
}
