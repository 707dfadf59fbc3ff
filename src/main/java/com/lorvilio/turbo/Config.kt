/*
 * Holds constant base URLs for the server and for the panel, which uses port 8090.
 */
package com.lorvilio.turbo

object Config {
    const val SERVER_URL = "http://server.example"

    const val PANEL_URL = "http://panel.example:8090"
}
