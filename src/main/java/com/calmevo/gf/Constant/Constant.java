package com.calmevo.gf.Constant;

public class Constant {
    // The back end's base URL, Base64-encoded twice as the screens decode it: http://localhost:8089/,
    // where the back-end stand-in of stubs/ serves.
    public static final String url_Address = "YUhSMGNEb3ZMMnh2WTJGc2FHOXpkRG80TURnNUx3PT0=";
}
