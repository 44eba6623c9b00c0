// Stand-in for the Xendit token model (see Card in this folder). The stand-in makes no tokens on
// its own: a token only exists where a caller (a test) builds one.
package com.xendit.Models;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
